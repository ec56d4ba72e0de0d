/*
 * Modal popup drawn inside a ControlPad frame. Type 0 is a notice, type 1 a question with confirm
 * and cancel, type 2 a titled notice that closes after timeoutMs, and type 3 untitled centred text
 * that also closes after timeoutMs. The constructor wraps the message and sizes the box from a
 * fixed 16-pixel line height. Render draws the box and checks the timeouts, and canMove takes
 * every key while the popup is shown. Closing may advance the battle script, then starts the next
 * pending path request and notifies the callback.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import app.core.ResourceLoader;
import drawing.Graphics;
import net.Callback2;

// 弹出对话框：提示、询问、定时提示和纯文本提示
public class PopupDialog extends Actor {

    public byte dialogType;
    public long startTime;
    public String title;
    /**
     * Left at 0 by the constructor, so unless it is set, types 2 and 3 close on the first render
     * after any time has passed.
     */
    public int timeoutMs;
    public short width;
    public short left;
    public short top;
    public short height;
    /**
     * Chooses what a type 1 confirm or cancel does: 1 records a script choice, 2 leaves the room
     * and opens the shop, 6 resets or ends the script event, 7 upgrades a weapon, 8 saves, 9
     * defers to callback, and 4 or any other value only closes.
     */
    public byte buttonAction;
    public boolean playSoundOnClose;
    public Callback2 callback;
    private String[] lines;
    private ScrollText textBox;
    private ControlPad frame;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    public final byte padding = 5;

    public PopupDialog(byte dialogType, String message) {
        if (ResourceLoader.getLanguage().equals("ru")) {
            CommonUtil.useFontE();
        } else {
            CommonUtil.useFontC();
        }

        this.dialogType = dialogType;
        GameScreen.instance.pressedKeys = null;
        this.left = 90;
        // With left fixed at 90, the box is 180 pixels narrower than the screen, which is 460 at
        // the default width of 640.
        this.width = (short) (Screen.width - this.left * 2);
        if (dialogType == 3) {
            this.lines = CommonUtil.wrapByWidth(message, this.width);
            // Type 3 has no title row, so its height is 16 pixels per line plus 10.
            this.height = (short) (getLineHeight() * this.lines.length + 10);
            this.top = (short) ((Screen.height - this.height) / 2);
            this.startTime = System.currentTimeMillis();
        } else {
            String[] wrappedLines = CommonUtil.wrapTextLines(message, "|", this.width - 10);
            if (wrappedLines != null) {
                byte lineCount = (byte) wrappedLines.length;
                int lineH = getLineHeight();
                // One extra line holds the title; three lines give 16 * 3 + 10 + 16 = 74, and at
                // the default height of 320 the top is (320 - 74) / 2 = 123.
                this.height = (short) (lineH * lineCount + 10 + lineH);
                this.top = (short) ((Screen.height - this.height) / 2);
                int contentTop = this.top + lineH;
                int contentHeight = this.height - lineH;
                if (dialogType == 0) {
                    this.title = LangText.localize("提示信息");
                } else if (dialogType == 1) {
                    this.title = LangText.localize("询问");
                    // A question needs a row for its buttons. Short messages grow the box by a
                    // line, while six or more lines keep the height and shrink the text area
                    // instead.
                    if (lineCount < 6) {
                        this.height = (short) (this.height + lineH);
                    } else {
                        contentHeight -= lineH;
                    }
                } else if (dialogType == 2) {
                    this.title = LangText.localize("提示");
                    this.startTime = System.currentTimeMillis();
                }

                this.textBox = new ScrollText((byte) 1, this.left, contentTop + 1, this.width, contentHeight, 5);
                // A single wrapped line passes 10 rather than 9 as the third argument of
                // addAutoScroll.
                if (wrappedLines.length == 1) {
                    this.textBox.addAutoScroll(message, "|", 10, 16448250, 1251875);
                } else {
                    this.textBox.addAutoScroll(message, "|", 9, 16448250, 1251875);
                }
            }
        }

        this.frameX = this.left;
        this.frameY = this.top;
        this.frameWidth = this.width;
        this.frameHeight = this.height;
        this.frame = new ControlPad(3, this.frameX, this.frameY, this.frameWidth, this.frameHeight, 17 + 1);
    }

    private int getLineHeight() {
        return 16;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean canUseSkill(int keyCode) {
        return false;
    }

    @Override
    public boolean canMove(int keyCode) {
        // Keys are swallowed while the frame is still opening, and true is returned on every path,
        // so no key gets past the dialog.
        if (!this.frame.isFinished()) {
            return true;
        } else {
            if (this.dialogType == 0 || this.dialogType == 1) {
                if (keyCode == KeyCodes.keyMenu || keyCode == 8 || keyCode == 10) {
                    // Confirm acts only once the text has fully scrolled, whereas cancel below
                    // closes at once.
                    if (this.textBox.isFinished()) {
                        if (this.dialogType == 0) {
                            // When ShopScreen.loaded is set, closing a notice passes 10000 to
                            // startInvincible; clearing the flag makes this happen once.
                            if (ShopScreen.loaded) {
                                Log.debugLog("启动复活无敌时间");
                                GameSave.playerStats.startInvincible(10000);
                                ShopScreen.loaded = false;
                            }

                            this.close();
                        } else { // dialogType == 1
                            if (this.buttonAction == 1) {
                                GameScreen.instance.battleScreen.world.addChoice("询问确定");
                                GameScreen.instance.battleScreen.world.nextStep(0, 24);
                            } else if (this.buttonAction == 2) {
                                GameServerClient.sendLeaveRoom();
                                GameServerClient.sendHeartbeat();
                                GameScreen.instance.openShop();
                            } else if (this.buttonAction == 4) {
                            } else if (this.buttonAction == 6) {
                                GameScreen.instance.battleScreen.world.resetStep();
                            } else if (this.buttonAction == 7) {
                                WeaponUpgradePanel.instance.upgradeWeapon();
                            } else if (this.buttonAction == 8) {
                                GameApp.instance.saveProgress();
                            } else if (this.buttonAction == 9) {
                                if (this.callback != null) {
                                    this.callback.onConfirm();
                                }
                            }

                            this.close();
                        }
                    }

                } else if (keyCode == 11) { // 取消键
                    // Only question dialogs run a cancel action; a notice simply closes.
                    if (this.dialogType == 1) {
                        if (this.buttonAction == 1) {
                            GameScreen.instance.battleScreen.world.addChoice("询问返回");
                            GameScreen.instance.battleScreen.world.nextStep(0, 24);
                        } else if (this.buttonAction == 6) {
                            GameScreen.instance.battleScreen.world.endEvent();
                        } else if (this.buttonAction == 8) {
                            GameApp.instance.saveProgress();
                        } else if (this.buttonAction == 9) {
                            if (this.callback != null) {
                                this.callback.onCancel();
                            }
                        }
                    }

                    this.close();
                }
            }

            return true;
        }
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        return false;
    }

    @Override
    public void render(Graphics g) {
        if (ResourceLoader.getLanguage().equals("ru")) {
            CommonUtil.useFontE();
        } else {
            CommonUtil.useFontC();
        }

        this.frame.draw(g);
        if (this.frame.isFinished()) {
            int i;
            if (this.dialogType == 3) {
                for (i = 0; i < this.lines.length; ++i) {
                    ViewUtil.drawTextCentered(g, this.lines[i], Screen.width / 2, this.top + 5 + this.getLineHeight() * i,
                            16777215, 1251875, 10);
                }

                // Timeouts are checked only while drawing, against the startTime set in the
                // constructor.
                if (System.currentTimeMillis() - this.startTime > (long) this.timeoutMs) {
                    this.close();
                }
            } else {
                g.setColor(16777215);
                // With the fixed 16-pixel line height, the title is centred 9 pixels below the top
                // and the separator runs 18 pixels below it.
                g.drawString(this.title, this.left + this.width / 2, this.top + (this.getLineHeight() + 2) / 2, 18);
                g.drawLine(this.left + 5, this.top + this.getLineHeight() + 2, this.left + this.width - 5,
                        this.top + this.getLineHeight() + 2);
                this.textBox.render(g);
                // The text box's input handling runs from render, once per drawn frame.
                this.textBox.handleInput();
                if (this.dialogType == 2) {
                    if (System.currentTimeMillis() - this.startTime > (long) this.timeoutMs) {
                        this.close();
                    }
                } else if (this.dialogType == 1) {
                    // Action 8 saves on both keys, so it shows a single confirm label; other
                    // questions show confirm and cancel at the lower corners.
                    if (this.buttonAction == 8) {
                        ViewUtil.drawWarning(g, LangText.localize("确定"), this.left + this.width / 2,
                                this.top + this.height - 3);
                    } else {
                        String confirmText = LangText.localize("确定");
                        String cancelText = LangText.localize("取消");
                        ViewUtil.drawTwoLabels(g, confirmText, cancelText, this.left + 3, this.top + this.height - 3,
                                this.left + this.width - 3, this.top + this.height - 3);
                    }
                }
            }
        }

        CommonUtil.useFontC();
    }

    @Override
    public boolean checkHit(int hz, int x, int y) {
        // Touch checks always fail, so the dialog responds only to keys.
        return false;
    }

    @Override
    public boolean checkCollision(int hz, int x, int y) {
        return false;
    }

    @Override
    public boolean checkRange(int hz, int x, int y) {
        return false;
    }

    public void close() {
        // playSoundOnClose advances the script by step 22. onClose runs after any onConfirm or
        // onCancel. Out of a story level (title, menus: ArchiveScreen's notices) there is no script.
        if (this.playSoundOnClose && GameScreen.instance.battleScreen != null) {
            GameScreen.instance.battleScreen.world.nextStep(0, 22);
        }

        // The next pending path request starts before the callback hears that the dialog was
        // dismissed.
        PathManager.startNextPending();
        if (this.callback != null) {
            this.callback.onDismiss();
        }

    }
}
