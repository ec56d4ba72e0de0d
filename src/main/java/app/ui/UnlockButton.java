/*
 * Invisible touch target whose hit area is stored as a centre point and a size. A press inside
 * sets state to open; dragging out sets it to locked, and dragging back in reopens it; a release
 * always locks it. canMoveTo is the tap test: it records the touch position and time, and on a hit
 * calls the listener's onButtonClicked with this button.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import drawing.Graphics;
import net.ClickListener;

public class UnlockButton extends Actor {
    static int STATE_OPEN = 1;
    static int STATE_LOCKED = 0;
    /**
     * Set and returned for callers; nothing else in this class reads it.
     */
    private int slotIndex;
    ClickListener listener;
    int state;
    long lastTouchTime;
    int touchX;
    int touchY;

    public void setSlotIndex(int idx) {
        slotIndex = idx;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    // Stores the centre point and the size of the hit area
    public void setBounds(int x, int y, int w, int h) {
        // Integer halving keeps the round trip exact: x 10 and w 31 give posX 25, and 25 - 31/2
        // gives back a left edge of 10.
        posX = (short)(x + w / 2);
        posY = (short)(y + h / 2);
        hitWidth = (short)w;
        hitHeight = (short)h;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean canUseSkill(int skillId) {
        return false;
    }

    @Override
    public boolean canMove(int key) {
        return false;
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        // The layout is left, top, width and height, and the touch point is passed as a zero-sized
        // rectangle in the same layout.
        int[] rect ={(int) (posX - hitWidth / 2), (int) (posY - hitHeight / 2), (int) hitWidth, (int) hitHeight};
        int[] point = new int[]{x, y, 0, 0};
        // Position and time are recorded before the test, so they also update on a miss.
        touchX = x;
        touchY = y;
        lastTouchTime = System.currentTimeMillis();
        Log.debugLog("检测点击解锁按钮");
        boolean pointInRect = CommonUtil.rectListsOverlap(rect, point);
        if (pointInRect) {
            Log.debugLog("检测成功");
            notifyClicked();
        } else {
            Log.debugLog("检测失败");
        }
        // Returns the hit result, unlike the other handlers, which report a fixed value or only a
        // press hit.
        return pointInRect;
    }

    @Override
    public void render(Graphics g) {
    }

    @Override
    public boolean checkHit(int id, int x, int y) {
        // The state only changes when the point crosses the button edge; otherwise the return is
        // always false.
        if (this.state == STATE_OPEN) {
            int[] rect ={(int) (posX - hitWidth / 2), (int) (posY - hitHeight / 2), (int) hitWidth, (int) hitHeight};
            int[] point = new int[]{x, y, 0, 0};
            if (!CommonUtil.rectListsOverlap(rect, point)) {
                this.state = STATE_LOCKED;
            }
        } else if (this.state == STATE_LOCKED) {
            int[] rect = {(int) (posX - hitWidth / 2), (int) (posY - hitHeight / 2), (int) hitWidth, (int) hitHeight};
            int[] point = new int[]{x, y, 0, 0};
            boolean pointInRect = CommonUtil.rectListsOverlap(rect, point);
            if (pointInRect) {
                this.state = STATE_OPEN;
            }
        }
        return false;
    }

    @Override
    public boolean checkCollision(int id, int x, int y) {
        int[] rect = {(int) (posX - hitWidth / 2), (int) (posY - hitHeight / 2), (int) hitWidth,  (int)hitHeight};
        int[] point = new int[]{x, y, 0, 0};
        touchX = x;
        touchY = y;
        lastTouchTime = System.currentTimeMillis();
        boolean pointInRect = CommonUtil.rectListsOverlap(rect, point);
        if (pointInRect){
            this.state = STATE_OPEN;
            // Only a press inside the area is reported as handled.
            return true;
        }
        return false;
    }

    @Override
    public boolean checkRange(int id, int x, int y) {
        // Any release resets the state, wherever the pointer is.
        this.state = STATE_LOCKED;
        return false;
    }

    public void notifyClicked() {
        // With no listener set, a hit is only logged.
        if (this.listener != null) {
            this.listener.onButtonClicked(this);
        }
    }
}
