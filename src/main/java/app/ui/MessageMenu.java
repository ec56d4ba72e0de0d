/*
 * Shows a centered frame of text choices and hands layout, cursor movement and presses to a
 * MenuWidget sized from the widest string and the row count. Keys arrive through canMove and
 * presses through canMoveTo, checkHit and checkCollision. On a confirmation, the registered
 * InputHandler receives this menu and reads the choice through selectedIndex or selectedText.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;
import net.InputHandler;

public class MessageMenu extends Actor {
    InputHandler listener;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int menuHeight;

    private MenuWidget menu;

    private int rowHeight(){
        return Math.max(CommonUtil.getMode(), 14);
    }

    public MessageMenu(String[] items){
        int widest = 0;
        for (int i=0; i<items.length; i++){
            int w = CommonUtil.textWidth(items[i]);
            if (w > widest) widest = w;
        }

        this.menuWidth = Math.max(widest, 100);
        this.menuX = (Screen.width - this.menuWidth) / 2;

        // Each row takes rowHeight plus 8, with 2 between rows, and the frame adds 10 above and 10
        // below: three rows at height 14 give 66 + 4 = 70 inside and 90 in all.
        int menuInner = (this.rowHeight() + 8) * items.length + (items.length - 1) * 2;
        this.menuHeight = menuInner + 20;
        this.menuY = (Screen.height - this.menuHeight) / 2;

        // Inset 5 from each side and 10 from the top so the list sits inside the drawn frame.
        menu = new MenuWidget((byte)0, this.menuX + 5, this.menuY + 10, this.menuWidth - 10, menuInner, 8, CommonUtil.getMode(), 10);

        menu.addItems(items);
    }

    public int selectedIndex(){
        return menu.getSelected();
    }

    public String selectedText(){
        return menu.getSelectedName();
    }

    public void setListener(InputHandler listener){
        this.listener = listener;
    }

    @Override
    public boolean isFinished(){
        return false;
    }

    @Override
    public boolean canUseSkill(int level){
        return false;
    }

    @Override
    public boolean canMove(int keyMask){
        // Every key moves the widget's cursor first; key values 8 and 10 then also confirm the
        // highlighted row.
        moveCursor(keyMask, false);
        if (keyMask == 8 || keyMask == 10){
            // selected
            if (this.listener != null){
                this.listener.onMenuSelected((MessageMenu)this);
            }
        }
        return false;
    }

    @Override
    public boolean canMoveTo(int x, int y){
        int action = menu.handlePress(x, y);
        // Only a widget result of 2 counts as a choice; it notifies the listener and returns true.
        if (action == 2){
            // selected
            if (this.listener != null){
                this.listener.onMenuSelected((MessageMenu)this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void render(Graphics g){
        ViewUtil.drawFrame(g, 2, this.menuX, this.menuY, this.menuWidth, this.menuHeight);

        menu.paint(g);
    }

    @Override
    public boolean checkHit(int dx, int x, int y){
        // Presses are forwarded to the widget but never confirm a choice here.
        this.menu.handlePress(x, y);
        return false;
    }

    @Override
    public boolean checkCollision(int dx, int x, int y){
        this.menu.handlePress(x, y);
        return false;
    }

    @Override
    public boolean checkRange(int dx, int x, int y){
        return false;
    }

    /**
     * True when the point lies inside the menu frame (edges included); nothing is selected.
     */
    public boolean containsPoint(int x, int y){
        return x >= this.menuX && x <= this.menuX + this.menuWidth && y >= this.menuY && y <= this.menuY + this.menuHeight;
    }

    public void moveCursor(int keyMask, boolean held){
        menu.handleKey(keyMask, held);
    }

}
