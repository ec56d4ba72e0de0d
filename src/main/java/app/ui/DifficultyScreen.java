/*
 * Lets the player pick EASY or HARD for the drive mode and start it. selectedIndex is the shared
 * state: keys, button clicks and pointer presses set it, and render outlines the button it names.
 * confirmSelection either starts the mission with difficulty 4 or 5, or shows the localized locked
 * message. It shows that message when initComponents locked the chosen button because
 * GameState.drivePlayModes lacks mode 1 or 2.
 */
package app.ui;

import drawing.CanvasImage;
import drawing.Graphics;
import drawing.Paint;
import app.core.CommonUtil;
import net.ClickListener;

public class DifficultyScreen extends BasePanel implements ClickListener {

    CanvasImage easyImage;
    CanvasImage hardImage;
    CanvasImage background;
    Button2 easyButton;
    Button2 hardButton;
    Paint selector;
    /**
     * 0 selects EASY and 1 selects HARD. It starts at 0 as the int field default, so EASY is
     * highlighted before any input.
     */
    int selectedIndex;

    public DifficultyScreen() {
        this.initComponents();
    }

    /**
     * Acts only on index 0 or 1; any other value does nothing. For an unlocked choice it records
     * MapController.frameCount into MapController.state and sets save mode 3 and
     * DriveScreen.difficulty before calling GameFlow.startMission, so the mission starts with the
     * chosen difficulty already set.
     */
    private void confirmSelection() {
        int idx = this.selectedIndex;
        if (idx == 0) { //EASY
            if (!this.easyButton.isLocked()) {
                MapController.state = MapController.frameCount;
                GameSave.setMode(3);
                DriveScreen.difficulty = 4;
                GameFlow.startMission();
            } else {
                PathManager.requestTarget(LangText.localize("未解锁"));
            }
        } else if (idx == 1) { // HARD
            if (!this.hardButton.isLocked()) {
                MapController.state = MapController.frameCount;
                GameSave.setMode(3);
                DriveScreen.difficulty = 5;
                GameFlow.startMission();
            } else {
                PathManager.requestTarget(LangText.localize("未解锁"));
            }
        }
    }

    @Override
    public void onButtonClicked(Actor widget) {
        if (widget == this.easyButton) {
            this.selectedIndex = 0;
        } else {
            if (widget == this.hardButton) {
                this.selectedIndex = 1;
            }
        }
    }

    public void initComponents() {
        Paint paint = new Paint();
        this.selector = paint;
        paint.setAntiAlias(true);

        this.background = ViewUtil.loadImage("/sys/ui_or.png", -1);
        this.easyImage = ViewUtil.loadImage("/drive/easy.png", -1);
        this.hardImage = ViewUtil.loadImage("/drive/hard.png", -1);

        this.easyButton = new Button2();
        this.easyButton.setImage(this.easyImage);
        this.easyButton.setClickListener(this);
        // The lock is decided once here, so a mode added to drivePlayModes later only takes effect
        // when a new screen is built.
        if (!CommonUtil.containsInt(GameState.drivePlayModes, 1)) {
            this.easyButton.setLocked(true);
        }

        this.hardButton = new Button2();
        this.hardButton.setImage(this.hardImage);
        this.hardButton.setClickListener(this);
        if (!CommonUtil.containsInt(GameState.drivePlayModes, 2)) {
            this.hardButton.setLocked(true);
        }

        Button2 easyBtn = this.easyButton;
        // posX/posY act as the button centre: render draws the highlight from posX - hitWidth/2
        // and places the label below posY + hitHeight/2.
        easyBtn.setPosition(Screen.width / 4, Screen.height / 2);
        easyBtn.setVisible(false);

        Button2 hardBtn = this.hardButton;
        hardBtn.setPosition(Screen.width * 3 / 4, Screen.height / 2);
        hardBtn.setVisible(false);

        this.addChild(this.easyButton);
        this.addChild(this.hardButton);
    }

    @Override
    public boolean canMove(int keyCode) {
        // The base panel gets the key first. Only keys it declines are handled here, and keys
        // nobody handles return false.
        if (super.canMove(keyCode)) {
            return true;
        } else if (keyCode == 8) {
            this.confirmSelection();
            return true;
        } else if (keyCode == 2) {
            this.selectedIndex = 0;
            return true;
        } else if (keyCode == 5) {
            this.selectedIndex = 1;
            return true;
        }
        return false;
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        // The base result is discarded, so every pointer move is reported as handled.
        super.canMoveTo(x, y);
        return true;
    }

    @Override
    public void render(Graphics g) {
        CommonUtil.useFontC();
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.reset();
        g.drawImage(this.background, 0, 62, this.background.getWidth(), 32, 0, Screen.width, Screen.height, 36);

        Actor easyBtn = this.easyButton;
        // The label sits 20 pixels below the button's bottom edge; posY 240 and hitHeight 60 put
        // it at y 290. It is drawn in white (16777215 is 0xFFFFFF) with a black outline.
        CommonUtil.drawOutlinedText(g, "EASY",
                easyBtn.posX, easyBtn.posY + easyBtn.hitHeight / 2 + 20,
                16777215, 0, 10);

        Actor hardBtn = this.hardButton;
        CommonUtil.drawOutlinedText(g, "HARD",
                hardBtn.posX, hardBtn.posY + hardBtn.hitHeight / 2 + 20,
                16777215, 0, 10);

        super.render(g);
        Paint paint = this.selector;
        paint.setLayer(-1);
        paint.setLineWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        if (this.selectedIndex == 0) {
            Actor easyBtn2 = this.easyButton;
            // Outlines the hit box exactly: posX 200, posY 240, hitWidth 120 and hitHeight 60 give
            // a rectangle at (140, 210) sized 120 by 60, drawn after super.render so it stays on
            // top of the buttons.
            g.drawRect(easyBtn2.posX - easyBtn2.hitWidth / 2, easyBtn2.posY - easyBtn2.hitHeight / 2,
                    easyBtn2.hitWidth, easyBtn2.hitHeight, paint);
        } else if (this.selectedIndex == 1) {
            Actor hardBtn2 = this.hardButton;
            g.drawRect(hardBtn2.posX - hardBtn2.hitWidth / 2, hardBtn2.posY - hardBtn2.hitHeight / 2,
                    hardBtn2.hitWidth, hardBtn2.hitHeight, paint);
        }
    }

    @Override
    public boolean checkCollision(int eventType, int x, int y) {
        // Selection and confirmation happen only when the base panel handled the event and a
        // button reports STATE_PRESSED. EASY is checked first if both do.
        if (super.checkCollision(eventType, x, y)) {
            if (this.easyButton.getState() == Button2.STATE_PRESSED) {
                this.selectedIndex = 0;
                this.confirmSelection();
            } else if (this.hardButton.getState() == Button2.STATE_PRESSED) {
                this.selectedIndex = 1;
                this.confirmSelection();
            }
            return true;
        }
        return false;
    }
}
