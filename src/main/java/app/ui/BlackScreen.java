/*
 * Runs one full-screen black overlay for the battle screen. start builds the single shared
 * instance, drawActive, update and onTap feed it frames and input, and clear drops it. Each
 * instance goes through three states: 0 plays the transition backward, 1 draws the mode's content
 * on black, and 2 plays the transition forward, then restores the battle screen and clears itself.
 * Mode 1 shows static text. Mode 2 fades text in, holds it for a time set by its length, and fades
 * it out. Mode 3 shows text until a timeout or finish. Mode 4 shows an optional image above
 * auto-scrolling text.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import drawing.CanvasImage;
import drawing.Graphics;

public class BlackScreen {
    /**
     * Only one overlay exists at a time: start replaces it, and clear sets it to null. Every
     * static entry point checks this before acting.
     */
    private static BlackScreen instance;
    /**
     * 0 is the opening transition, 1 means content is shown, and 2 is the closing transition.
     * isFinished reports true only in state 1.
     */
    private byte state;
    /**
     * Index into fadeColors, from 0 to fadeColors.length - 1 (11). Only mode 2 uses it.
     */
    private byte fadeStep;
    /**
     * In mode 2, true while the text should fade in or stay. false makes drawFrame fade it back
     * out.
     */
    private boolean waitingForInput;
    private boolean textRevealDone;
    /**
     * Set once the fade-in completes. The hold ends when revealDurationMs have passed since
     * startTimeMs.
     */
    private long startTimeMs;
    private int revealDurationMs;
    private long effectStartTimeMs;
    private String[] lines;
    private byte mode;
    private boolean hasTimeout;
    private int timeoutValue;
    private int timeoutMs;
    private byte textY;
    private CanvasImage image;
    private ScrollText progressBar;
    private TransitionEffect transition;
    private byte returnState;
    private final byte modeNone = 0;
    private final byte modeText = 1;
    private final byte modeScroll = 2;
    /**
     * Twelve colour values rising from 0 to 0xffffff. Mode 2 draws its text in
     * fadeColors[fadeStep], so moving the index walks the text colour along this table.
     */
    private final int[] fadeColors = {
        0, 1052688, 2368548, 3947580, 5658198, 7500402, 
        9408399, 11250603, 12961221, 14540253, 15790320, 16777215
    };

    private BlackScreen(byte mode, String text, int duration, int timeoutMs, String imagePath) {
        this.mode = mode;
        if(mode == modeText) {
            splitLines(text);
        } else if(mode == modeScroll) {
            splitLines(text);
            hasTimeout = duration > 0;
            timeoutValue = duration;
        } else if(mode == 3) {
            splitLines(text);
            this.timeoutMs = timeoutMs;
        } else if(mode == 4) {
            int x = 15, y, w, h;
            // Without an image, the text box is inset 15 px on each side and starts at textY. Its
            // height leaves one getMode() step plus 3 px at the bottom.
            textY = (byte) BasePanel.scaleH(35);
            y = textY;
            w = Screen.width - 30;
            h = Screen.height - y - CommonUtil.getMode() - 3;
            image = ViewUtil.loadImageIfMissing(null, imagePath, -1, true);
            // With an image, the text box moves below it with 5 px side margins; for example,
            // textY 35 and a 100 px image give y = 145. The height is never allowed below one
            // getMode() step, even when the image leaves less room.
            if(image != null) {
                x = 5;
                w = Screen.width - x - 5;
                y = textY + image.getHeight() + 10;
                h = Screen.height - y - CommonUtil.getMode() - 3;
                if(h < CommonUtil.getMode()) h = CommonUtil.getMode();
            }
            progressBar = new ScrollText((byte) 4, x, y, w, h, 0);
            progressBar.addAutoScroll(text, "|", 0x0009, 0xcccccc, 0x131a23);
        }
        // While the overlay is active, the battle screen's subMode is set to 2. It is set back to
        // returnState (0) when state 2 ends.
        transition = new TransitionEffect();
        returnState = 0;
        GameScreen.instance.battleScreen.subMode = 2;
        transition.startBackward();
        state = 0;
    }

    private void splitLines(String text) {
        lines = CommonUtil.wrapTextLines(text, "|", Screen.width - CommonUtil.chineseCharWidth() * 4);
    }

    public void drawFrame(Graphics g) {
        switch(state) {
            case 0:
                transition.render(g);
                // Per-mode setup waits until the opening transition is idle, so mode 3's timeout
                // and mode 2's fade start once the black screen is fully shown.
                if(transition.isIdle()) {
                    if(mode == modeText) {
                        GameScreen.instance.battleScreen.world.setScene(0, 7);
                    } else if(mode == modeScroll) {
                        waitingForInput = true;
                    } else if(mode == 3) {
                        effectStartTimeMs = System.currentTimeMillis();
                    }
                    state = 1;
                }
                break;
            case 1:
                // Every content frame repaints the whole screen black before drawing, so earlier
                // fade colours never linger.
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                g.reset();
                if(mode == modeText) {
                    drawLines(g, 0xffffff);
                    break;
                }
                if(mode == modeScroll) {
                    drawLines(g, fadeColors[fadeStep]);
                    GameScreen gs = GameScreen.instance;
                    // The fade moves only on even frame counts, so 11 steps take about 22 frames
                    // in each direction.
                    if(gs.frameCount % 2 == 0) {
                        if(waitingForInput) {
                            if(fadeStep < fadeColors.length - 1) {
                                fadeStep++;
                            } else if(!textRevealDone) {
                                int totalChars = 0;
                                for(int i = 0; lines != null && i < lines.length; i++) {
                                    totalChars += lines[i].length();
                                }
                                startTimeMs = System.currentTimeMillis();
                                // The hold lasts 500 ms per full 15 characters plus 2500 ms. For
                                // example, 40 characters give 40 / 15 = 2, so 2 * 500 + 2500 =
                                // 3500 ms.
                                revealDurationMs = (totalChars / 15) * 500 + 2500;
                                textRevealDone = true;
                            }
                        } else if(fadeStep > 0) {
                            fadeStep--;
                        } else {
                            // Once fully faded out, setScene(0, 7) is called on every even frame
                            // while in state 1. setText starts the fade again by setting
                            // waitingForInput.
                            gs.battleScreen.world.setScene(0, 7);
                        }
                    }
                    // Resetting these fields ends the hold, so the following even frames step
                    // fadeStep back down to 0.
                    if(textRevealDone && System.currentTimeMillis() - startTimeMs >= (long) revealDurationMs) {
                        waitingForInput = false;
                        textRevealDone = false;
                        startTimeMs = 0;
                        revealDurationMs = 0;
                    }
                    break;
                }
                if(mode == 3) {
                    drawLines(g, 0xffffff);
                    // A timeoutMs of zero or less never closes the overlay here; only finish or a
                    // new start ends it.
                    if(timeoutMs > 0 && System.currentTimeMillis() - effectStartTimeMs >= (long) timeoutMs) {
                        transition.startForward();
                        state = 2;
                    }
                    break;
                }
                if(mode == 4) {
                    if(image != null) {
                        g.drawImage(image, Screen.width / 2, textY, 10);
                    }
                    progressBar.render(g);
                    // The prompt appears only after the scroll text reports finished; input then
                    // closes the overlay through updateMode.
                    if(progressBar.isFinished()) {
                        g.setColor(0x2e84f7);
                        g.drawString("Press to continue...", Screen.width / 2, Screen.height - 10, 34);
                        g.reset();
                    }
                }
                break;
            case 2:
                transition.render(g);
                if(transition.isIdle()) {
                    GameScreen2 bs = GameScreen.instance.battleScreen;
                    bs.subMode = returnState;
                    bs.world.setScene(0, 7);
                    // Clearing comes last, so drawActive draws nothing from the next frame on.
                    clear();
                }
                break;
        }
    }

    public static void start(byte mode, String text, int duration, int timeoutMs, String imagePath) {
        instance = new BlackScreen(mode, text, duration, timeoutMs, imagePath);
    }

    /**
     * Starts the closing transition from any state. With no active overlay, it logs a debug
     * message and still calls setScene(0, 7), as the normal close path would.
     */
    public static void finish() {
        if(instance != null) {
            instance.transition.startForward();
            instance.state = 2;
        } else {
            Log.debugLog("结束黑屏失败，不在黑屏状态！");
            GameScreen.instance.battleScreen.world.setScene(0, 7);
        }
    }

    /**
     * Re-wraps the text. In mode 1 it calls setScene(0, 7) again, and in mode 2 it sets
     * waitingForInput, which restarts the fade-in and hold. With no overlay, it logs a debug
     * message and calls setScene(0, 7).
     */
    public static void setText(String text) {
        if(instance != null) {
            instance.splitLines(text);
            if(instance.mode == 1) {
                GameScreen.instance.battleScreen.world.setScene(0, 7);
            } else if(instance.mode == 2) {
                instance.waitingForInput = true;
            }
        } else {
            Log.debugLog("更改黑屏信息失败，不在黑屏状态！");
            GameScreen.instance.battleScreen.world.setScene(0, 7);
        }
    }

    public static void drawActive(Graphics g) {
        if(instance != null) {
            instance.drawFrame(g);
        }
    }

    /**
     * The tap position is ignored; every tap reaches updateMode as key code 8.
     */
    public static void onTap(int x, int y) {
        if(instance != null) {
            instance.updateMode(8);
        }
    }

    public static boolean isActive() {
        return instance != null;
    }

    public static void update(int key) {
        if(instance != null) {
            instance.updateMode(key);
        }
    }

    /**
     * Only mode 4 acts on input. While the scroll text runs, keys go to it. Once it is finished, a
     * key starts the closing transition, and further keys do not restart it while in state 2.
     */
    private void updateMode(int key) {
        if(mode == modeScroll) {
            short[] leftKeys = KeyCodes.keyCodeOne;
        }else if(mode == 4) {
            if(progressBar.isFinished()) {
                if(state != 2) {
                    transition.startForward();
                    state = 2;
                }
            }else if(!progressBar.isFinished()) {
                progressBar.onKey(key);
            }
        }
    }

    public static void clear() {
        instance = null;
    }

    /**
     * A single line is drawn at the screen centre. Several lines form a block centred vertically,
     * with a left margin of two character widths to match the four-width margin used when
     * wrapping. For example, a 320 px screen, three lines and a 20 px getMode() give y = 130, 150
     * and 170.
     */
    private void drawLines(Graphics g, int color) {
        if(lines != null) {
            g.setColor(color);
            if(lines.length == 1) {
                g.drawString(lines[0], Screen.width / 2, Screen.height / 2, 34);
            } else if(lines.length > 1) {
                for(int i = 0; lines != null && i < lines.length; i++) {
                    g.drawString(lines[i], CommonUtil.chineseCharWidth() * 2,
                            (Screen.height - lines.length * CommonUtil.getMode()) / 2 + CommonUtil.getMode() * i, 33);
                }
            }
            g.reset();
        }
    }

    /**
     * True only while content is shown: after the opening transition and before finish or a
     * timeout starts the closing one.
     */
    public static boolean isFinished() {
        return instance != null && instance.state == 1;
    }
}
