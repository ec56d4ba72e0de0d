/*
 * Turns libGDX controller events into key and pointer calls on GameScreen.instance. The left stick
 * works in one of two ways, chosen by padMode: it either sends one direction key while deflected,
 * or drives pointer 10 around a virtual rocker drawn near the bottom-left of the screen. Buttons
 * send onKeyDown when pressed and onKeyPressed with the same code when released. Stick state is
 * kept in fields across events, and a quick full flick, released and repeated, can trigger
 * autoMove on the player's stats.
 */
package app.ui;

import app.core.KeyCodes;
import app.core.Log;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.ControllerMapping;

/**
 * The constructor stores each new object in a static field, so getInstance returns the most
 * recently built listener, or null if none has been built yet.
 */
public class GamepadListener extends ControllerAdapter {
    private static GamepadListener instance;

    /**
     * True from the first deflection past the 0.2 dead zone until the stick returns inside it, so
     * each gesture sends exactly one press and one release.
     */
    private boolean gestureActive = false;
    /**
     * Each axis event reports only one axis, so both are cached here and the magnitude is computed
     * from the pair.
     */
    private float stickX = 0, stickY = 0;
    /**
     * Start time of the current gesture, used for the 50 ms window in the double-flick check.
     */
    private long lastTouchTime;
    boolean padMode = false;
    /**
     * Double-flick progress: 0 idle, 1 first full flick seen, 2 first flick released.
     */
    private int tapState = 0;
    private long lastTapTime = 0;

    /**
     * Records which direction key was sent on press so the release sends the matching code; the
     * press branch sets at most one of them.
     */
    private boolean upHeld = false, downHeld = false, leftHeld = false, rightHeld = false;

    public GamepadListener() {
        instance = this;
    }

    public static GamepadListener getInstance() {
        return instance;
    }
    @Override
    public boolean axisMoved(Controller controller, int axisIndex, float value) {
        // Set on every axis event, even when the controller has no mapping.
        MapController.hidden = true;
        ControllerMapping mapping = controller.getMapping();
        // Without a mapping the left-stick axes cannot be identified, so the event is ignored.
        if (mapping == null) {
            return false;
        }
        if (axisIndex == mapping.axisLeftX)
            stickX = value;
        if (axisIndex == mapping.axisLeftY)
            stickY = value;

        // Rocker centre is (92, height - 100) with a 72 px radius; for example stickX 0.5 and
        // stickY -1 give a pointer at (128, height - 172).
        final short rockerX = 92;
        final short rockerY = (short) (Screen.height - 100);
        final float maxRadius = 72f;

        // Example: stickX 0.6 and stickY 0.8 give a magnitude of 1.0.
        float mag = (float) Math.sqrt(stickX * stickX + stickY * stickY);
        int mx = (int) (rockerX + stickX * maxRadius);
        int my = (int) (rockerY + stickY * maxRadius);

        // 回中：释放按下的方向或指针
        if (mag < 0.2) {
            // Back inside the dead zone, release whatever this gesture pressed, read according to
            // the current padMode.
            if (gestureActive) {
                if (padMode) {
                    // The else-if chain releases only one key, matching the single flag that was
                    // set on press.
                    if (upHeld) { GameScreen.instance.onKeyPressed(1); upHeld = false; }
                    else if (downHeld) { GameScreen.instance.onKeyPressed(6); downHeld = false; }
                    else if (leftHeld) { GameScreen.instance.onKeyPressed(2); leftHeld = false; }
                    else if (rightHeld) { GameScreen.instance.onKeyPressed(5); rightHeld = false; }
                } else {
                    GameScreen.instance.onPointerReleased(10, mx, my);
                }
                // A finished first flick moves the double-flick state from 1 to 2.
                if (tapState == 1) tapState = 2;
                gestureActive = false;
            }
        } else if (!gestureActive) {
            // 摇杆首次偏移：按下
            lastTouchTime=System.currentTimeMillis();
            MapController.paused=false;
            MapController.paused=false;
            // Vertical is checked before horizontal, so a diagonal such as (0.5, 0.5) sends the
            // down code. With both axes below 0.2 but a magnitude above it, e.g. (0.15, 0.15)
            // giving about 0.21, nothing fires and gestureActive stays false, so the press is
            // retried on the next event.
            if (padMode) {
                // 导航模式：根据摇杆方向发送独立按键
                if (stickY >= 0.2) {
                    downHeld = true;
                    GameScreen.instance.onKeyDown(6);
                    gestureActive =true;
                } else if (stickY <= -0.2) {
                    upHeld = true;
                    GameScreen.instance.onKeyDown(1);
                    gestureActive =true;
                } else if (stickX >= 0.2) {
                    rightHeld = true;
                    GameScreen.instance.onKeyDown(5);
                    gestureActive =true;
                } else if (stickX <= -0.2) {
                    leftHeld = true;
                    GameScreen.instance.onKeyDown(2);
                    gestureActive =true;
                }
            } else {
                // 手势模式：发送指针按下
                GameScreen.instance.onPointerPressed(10, mx, my);
                gestureActive =true;
            }

        } else if (gestureActive) {
            // 摇杆移动：仅手势模式需要指针拖拽
            if (!padMode) {
                // Only gesture mode follows the stick with a drag; pad mode keeps its single key
                // held.
                GameScreen.instance.onPointerDrag(10, mx, my);
            }
            // 双击检测
            if (mag >= 0.95) {
                MapController.paused=false;
                System.currentTimeMillis();
                // Counts as a flick only if full deflection is reached within 50 ms of the gesture
                // starting.
                if (System.currentTimeMillis() - lastTouchTime < 50) {
                    // If more than 300 ms have passed since the first flick, the sequence starts
                    // over.
                    if (lastTapTime > 0 && System.currentTimeMillis() - lastTapTime > 300) tapState = 0;
                    if (tapState == 0) { tapState = 1; lastTapTime = System.currentTimeMillis(); }
                    else if (tapState == 2) {
                        tapState = 0;
                        // Returning true here reports the event as handled; every other path
                        // returns false, which lets other listeners see it too.
                        if (GameSave.playerStats != null && GameState2.doubleClickRoll) {
                            GameSave.playerStats.autoMove();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonIndex) {
        // Each button index is compared with a separate if, so one index matching several mapping
        // fields sends every matching code. D-pad presses set paused to true, while stick presses
        // set it to false.
        MapController.hidden = true;
        ControllerMapping mapping = controller.getMapping();
        if (mapping == null) {
            return false;
        }
        if (buttonIndex == mapping.buttonDpadUp) {
            Log.debug("按钮上 按下");
            MapController.paused=true;
            GameScreen.instance.onKeyDown(1);
        }
        if (buttonIndex == mapping.buttonDpadDown) {
            Log.debug("按钮下 按下");
            MapController.paused=true;
            GameScreen.instance.onKeyDown(6);
        }
        if (buttonIndex == mapping.buttonDpadLeft) {
            Log.debug("按钮左 按下");
            MapController.paused=true;
            GameScreen.instance.onKeyDown(2);
        }
        if (buttonIndex == mapping.buttonDpadRight) {
            Log.debug("按钮右 按下");
            MapController.paused=true;
            GameScreen.instance.onKeyDown(5);
        }
        // A and R2 both send code 8, and L1 and Start both send KeyCodes.keyMenu.
        if (buttonIndex == mapping.buttonA) {
            Log.debug("按钮A 按下");
            GameScreen.instance.onKeyDown(8);
        }
        if (buttonIndex == mapping.buttonB) {
            Log.debug("按钮B 按下");
            GameScreen.instance.onKeyDown(11);
        }
        if (buttonIndex == mapping.buttonX) {
            Log.debug("按钮X 按下");
            GameScreen.instance.onKeyDown(10);
        }
        if (buttonIndex == mapping.buttonY) {
            Log.debug("按钮Y 按下");
            GameScreen.instance.onKeyDown(12);
        }
        if (buttonIndex == mapping.buttonL1) {
            Log.debug("按钮L1 按下");
            GameScreen.instance.onKeyDown(KeyCodes.keyMenu);
        }
        if (buttonIndex == mapping.buttonL2) {
            Log.debug("按钮L2 按下");
        }
        if (buttonIndex == mapping.buttonR1) {
            Log.debug("按钮R1 按下");
            GameScreen.instance.onKeyDown(55);
        }
        if (buttonIndex == mapping.buttonR2) {
            Log.debug("按钮R2 按下");
            GameScreen.instance.onKeyDown(8);
        }
        if (buttonIndex == mapping.buttonBack) {
            Log.debug("按钮Back 按下");
            GameScreen.instance.onKeyDown(49);
        }
        if (buttonIndex == mapping.buttonStart) {
            Log.debug("按钮Start 按下");
            GameScreen.instance.onKeyDown(KeyCodes.keyMenu);
        }
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonIndex) {
        // Mirrors buttonDown, sending onKeyPressed with the same code for each button, but leaves
        // hidden and paused unchanged.
        ControllerMapping mapping = controller.getMapping();
        if (mapping == null) {
            return false;
        }

        if (buttonIndex == mapping.buttonDpadUp) {
            Log.debug("按钮上 松开");
            GameScreen.instance.onKeyPressed(1);
        }
        if (buttonIndex == mapping.buttonDpadDown) {
            Log.debug("按钮下 松开");
            GameScreen.instance.onKeyPressed(6);
        }
        if (buttonIndex == mapping.buttonDpadLeft) {
            Log.debug("按钮左 松开");
            GameScreen.instance.onKeyPressed(2);
        }
        if (buttonIndex == mapping.buttonDpadRight) {
            Log.debug("按钮右 松开");
            GameScreen.instance.onKeyPressed(5);
        }
        if (buttonIndex == mapping.buttonA) {
            Log.debug("按钮A 松开");
            GameScreen.instance.onKeyPressed(8);
        }
        if (buttonIndex == mapping.buttonB) {
            Log.debug("按钮B 松开");
            GameScreen.instance.onKeyPressed(11);
        }
        if (buttonIndex == mapping.buttonX) {
            Log.debug("按钮X 松开");
            GameScreen.instance.onKeyPressed(10);
        }
        if (buttonIndex == mapping.buttonY) {
            Log.debug("按钮Y 松开");
            GameScreen.instance.onKeyPressed(12);
        }
        if (buttonIndex == mapping.buttonL1) {
            Log.debug("按钮L1 松开");
            GameScreen.instance.onKeyPressed(KeyCodes.keyMenu);
        }
        if (buttonIndex == mapping.buttonL2) {
            Log.debug("按钮L2 松开");
        }
        if (buttonIndex == mapping.buttonR1) {
            Log.debug("按钮R1 松开");
            GameScreen.instance.onKeyPressed(55);
        }
        if (buttonIndex == mapping.buttonR2) {
            Log.debug("按钮R2 松开");
            GameScreen.instance.onKeyPressed(8);
        }
        if (buttonIndex == mapping.buttonBack) {
            Log.debug("按钮Back 松开");
            GameScreen.instance.onKeyPressed(49);
        }
        if (buttonIndex == mapping.buttonStart) {
            Log.debug("按钮Start 松开");
            GameScreen.instance.onKeyPressed(KeyCodes.keyMenu);
        }
        return false;
    }

    @Override
    public void disconnected(Controller controller) {
        // Connection changes are only logged; no stick or gesture state is reset.
        Log.debug("手柄已断开: " + controller.getName());
    }

    @Override
    public void connected(Controller controller) {
        Log.debug("手柄已连接: " + controller.getName());
    }

    public boolean getPadMode() {return padMode;}
    /**
     * The release branch reads padMode when the stick returns to centre, so changing the mode
     * mid-gesture makes the release differ from the press that was sent.
     */
    public void setPadMode(boolean mode) {padMode = mode;}
}
