/*
 * Full-screen menu offering easy and hard survival modes as two image buttons. Each button is
 * locked unless GameState.survivePlayModes holds 1 or 2 respectively. A click, a touch press, or
 * keys 2 and 5 set selectedIndex, which render outlines, and a click or key 8 then runs
 * confirmSelection. Confirming an unlocked mode sets the PathTables mode, loads that mode's icon
 * ids into GameDataLoader.extraIds and calls GameFlow.checkTurnResult. A locked mode shows a
 * localized notice instead.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.CanvasImage;
import drawing.Graphics;
import drawing.Paint;
import net.ClickListener;

// 关卡难度选择菜单
// 显示简单和困难两种模式按钮，选择已解锁的模式后进入
public class DifficultyMenu extends BasePanel implements ClickListener {
    CanvasImage backgroundImage;
    CanvasImage survive1Image, survive2Image;
    Button2 easyButton, hardButton;
    Paint highlightStyle;
    /**
     * 0 selects easy and 1 hard; it starts at 0, so easy is highlighted first.
     */
    int selectedIndex;

    public DifficultyMenu() {
        buildLayout();
    }

    private void confirmSelection() {
        // The mode number is selectedIndex plus 1; any other index does nothing.
        if (this.selectedIndex == 0) {
            if (!this.easyButton.isLocked()) {
                PathTables.setMode(1);
                GameDataLoader.extraIds = PathTables.getIconIds(1);
                GameFlow.checkTurnResult();
                this.isFinished();
            } else {
                PathManager.requestTarget(LangText.localize("未解锁"));
            }
        } else if (this.selectedIndex == 1) {
            if (!this.hardButton.isLocked()) {
                PathTables.setMode(2);
                GameDataLoader.extraIds = PathTables.getIconIds(2);
                GameFlow.checkTurnResult();
                this.isFinished();
            } else {
                PathManager.requestTarget(LangText.localize("未解锁"));
            }
        }
    }

    @Override
    public void onButtonClicked(Actor widget) {
        // A click selects the button and confirms it in one step.
        if (widget == this.easyButton) {
            this.selectedIndex = 0;
            confirmSelection();
        } else if (widget == this.hardButton) {
            this.selectedIndex = 1;
            confirmSelection();
        }
    }

    public void buildLayout() {
        this.highlightStyle = new Paint();
        this.highlightStyle.setAntiAlias(true);
        this.backgroundImage = ViewUtil.loadImage("/sys/ui_or.png", -1);
        this.survive1Image = ViewUtil.loadImage("/survive/survive1.png", -1);
        this.survive2Image = ViewUtil.loadImage("/survive/survive2.png", -1);
        this.easyButton = new Button2();
        this.easyButton.setImage(this.survive1Image);
        this.easyButton.setClickListener(this);
        // Locking leaves the button visible and clickable; confirmSelection checks the lock and
        // shows the notice.
        if (!CommonUtil.containsInt(GameState.survivePlayModes, 1)) {
            this.easyButton.setLocked(true);
        }

        this.hardButton = new Button2();
        this.hardButton.setImage(this.survive2Image);
        this.hardButton.setClickListener(this);
        if (!CommonUtil.containsInt(GameState.survivePlayModes, 2)) {
            this.hardButton.setLocked(true);
        }

        // Buttons are positioned by their centre, since render offsets the outline by half the hit
        // size. At the default 640 by 320 they sit at (160, 160) and (480, 160).
        this.easyButton.setPosition(Screen.width / 4, Screen.height / 2);
        this.easyButton.setBackgroundVisible(false);
        this.hardButton.setPosition(Screen.width * 3 / 4, Screen.height / 2);
        this.hardButton.setBackgroundVisible(false);
        this.addChild(this.easyButton);
        this.addChild(this.hardButton);
    }

    @Override
    public boolean canMove(int keyCode) {
        // Keys the base panel handles take priority. Otherwise 2 and 5 only move the highlight and
        // 8 confirms, and each of these returns true so the key is consumed.
        if (super.canMove(keyCode)) {
            return true;
        } else {
            if (keyCode == 8) {
                confirmSelection();
                return true;
            } else if (keyCode == 2) {
                this.selectedIndex = 0;
                return true;
            } else if (keyCode == 5) {
                this.selectedIndex = 1;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        // Always reports the move as handled, whatever the base panel returns.
        super.canMoveTo(x, y);
        return true;
    }

    @Override
    public void render(Graphics g) {
        CommonUtil.useFontC();
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.resetColor();
        // Draws a 32-pixel-tall strip of the background image, starting at row 62, over the black
        // fill.
        g.drawRegion(this.backgroundImage, 0, 62, this.backgroundImage.getWidth(), 32, 0, Screen.width, Screen.height, 36);
        // Mode captions sit 20 pixels below each button's lower edge.
        CommonUtil.drawOutlinedText(g, "EASY", this.easyButton.posX, this.easyButton.posY + this.easyButton.hitHeight / 2 + 20, 16777215, 0, 10);
        CommonUtil.drawOutlinedText(g, "HARD", this.hardButton.posX, this.hardButton.posY + this.hardButton.hitHeight / 2 + 20, 16777215, 0, 10);
        // Children are drawn before the highlight so the outline stays on top.
        super.render(g);
        // The paint is reset to a 3-pixel stroke each frame before it outlines the selected
        // button.
        this.highlightStyle.setLayer(-1);
        this.highlightStyle.setLineWidth(3);
        this.highlightStyle.setStyle(Paint.Style.STROKE);
        this.highlightStyle.setAntiAlias(false);
        if (this.selectedIndex == 0) {
            g.drawRect(this.easyButton.posX - this.easyButton.hitWidth / 2, this.easyButton.posY - this.easyButton.hitHeight / 2, this.easyButton.hitWidth, this.easyButton.hitHeight, this.highlightStyle);
        } else if (this.selectedIndex == 1) {
            g.drawRect(this.hardButton.posX - this.hardButton.hitWidth / 2, this.hardButton.posY - this.hardButton.hitHeight / 2, this.hardButton.hitWidth, this.hardButton.hitHeight, this.highlightStyle);
        }

    }

    @Override
    public boolean checkCollision(int hz, int x, int y) {
        // After the base panel takes the touch, whichever button is pressed becomes selected, so
        // the highlight follows a press before the click arrives.
        if (super.checkCollision(hz, x, y)) {
            if (this.easyButton.getState() == Button2.STATE_PRESSED) {
                this.selectedIndex = 0;
            } else if (this.hardButton.getState() == Button2.STATE_PRESSED) {
                this.selectedIndex = 1;
            }

            return true;
        } else {
            return false;
        }
    }
}
