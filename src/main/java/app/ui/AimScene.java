/*
 * Runs a timed aiming minigame in which a scope sprite is steered over a fixed map while a
 * helicopter sprite wanders at random. Holding the scope on the helicopter builds a lock, and a
 * fire key launches a missile whose animation counts as a hit only if the lock is held when it
 * ends. getInstance builds one shared instance lazily and starts a 30-unit countdown. paint both
 * advances and draws the scene every frame, while onKey and onTimeUp change the shared state byte.
 * Four hits lead to state 2, where the wreck falls away; running out of bullets or time leads to
 * state 3, which ends in a two-entry menu.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.TileMap;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;
import net.Callback2;
import net.InputHandler;
import net.CountdownCallback;

public class AimScene implements CountdownCallback, InputHandler {
    /**
     * Shared instance: null until getInstance builds it, and null again after clearInstance;
     * isCreated reports on it.
     */
    private static AimScene instance;
    // 0 = aiming, 2 = helicopter shot down, 3 = out of missiles or time
    private byte state;
    /**
     * True from a fire press until the missile animation reaches its last frame; while it is set,
     * onKey ignores further fire presses.
     */
    private boolean firing;
    /**
     * Once set, paint pins the scope to the helicopter's centre, and a missile that finishes then
     * counts as a hit.
     */
    private boolean locked;
    /**
     * Counts consecutive painted frames with the scope on the helicopter, stopping at 40;
     * resetLock clears it when the scope leaves or a missile finishes.
     */
    private byte lockTimer;
    /**
     * Whether the acquiring square is drawn this frame; blinkCounter flips it every 5 frames while
     * a lock is building.
     */
    private boolean blinkOn;
    private byte blinkCounter;
    private MessageMenu menu;
    /**
     * Stops onMissionFailed from requesting the failure prompt again, since paint calls it on
     * every frame in state 3 until the menu exists.
     */
    private boolean failed;
    /**
     * Compared against state and track indexes; twoValue also serves as the helicopter's step size
     * and the frame-data part index.
     */
    private final byte zeroValue = 0;
    private final byte twoValue = 2;
    private final byte threeValue = 3;
    private TileMap map;
    private TrackPlayer aimCopter;
    private TrackPlayer aim;
    private TrackPlayer missileSprite;
    private CanvasImage bulletImage;
    /**
     * missiles counts the hits still needed and sets the fill of the red bar; bullets counts the
     * shots left and sets how many icons are drawn.
     */
    private byte missiles;
    private byte bullets;
    /**
     * moveDir is one of four directions; moveSteps counts how many more 2-pixel steps the
     * helicopter takes before a new random direction is drawn.
     */
    private byte moveDir;
    private byte moveSteps;

    /**
     * The map viewport covers the whole map and both sprites start at the screen centre; passing
     * this to the countdown is what makes onTimeUp fire.
     */
    private AimScene() {
        map = new TileMap();
        map.loadMapFromPath("/helicopter/aim_map.map");
        map.loadMap("/map_pics", -1);
        map.setViewport(0, 0, map.getMapWidth(), map.getMapHeight());
        aimCopter = ViewUtil.loadAniIfMissing(null, "/helicopter/aim_copter.av", -1, false);
        aimCopter.setPosition(Screen.width / 2, Screen.height / 2);
        aim = ViewUtil.loadAniIfMissing(null, "/helicopter/aim_mirror.av", -1, false);
        aim.setPosition(Screen.width / 2, Screen.height / 2);
        missileSprite = ViewUtil.loadAniIfMissing(null, "/helicopter/aim_missle.av", -1, false);
        bulletImage = ViewUtil.loadImageIfMissing(null, "/bullet/bul_zz.png", -1, false);
        missiles = 4;
        bullets = 5;
        GameScreen2.startCountdown(30, Screen.width / 2, 17, this);
    }

    private boolean isAimOnCopter() {
        // Tests the scope position against part-2 frame data of the helicopter's current track at
        // frame 0, so the hit area ignores the frame being shown.
        int[] rect = aimCopter.getScaledFrameData(aimCopter.getTrackIndex(), 0, 2);
        return ViewUtil.pointHitsRects((int) aim.posX, (int) aim.posY, rect);
    }

    public static boolean isCreated() {
        return instance != null;
    }

    private void resetLock() {
        lockTimer = 0;
        locked = false;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * The message is requested once. Only onConfirm creates the menu (load-save and main-menu
     * labels) and registers this scene as its listener; cancel and dismiss leave the menu null, so
     * state 3 keeps calling here without effect.
     */
    private void onMissionFailed() {
        if (!failed) {
            failed = true;
            PathManager.requestActionWith("卡达菲跑了，任务失败！", (byte) 9,
                    new Callback2() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            menu = new MessageMenu(
                                    new String[]{"读取存档", "回主菜单"});
                            menu.setListener(AimScene.this);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
        }
    }

    public static AimScene getInstance() {
        if (instance == null) {
            // Clears the battle player's tile-map cache before this scene loads its own map.
            GameScreen.instance.battleScreen.player.tileMap.clearCache();
            instance = new AimScene();
        }
        return instance;
    }

    /**
     * Key 2 gives dir 2 (x minus 2), key 5 gives dir 3 (x plus 2), key 1 gives dir 1 (y minus 2)
     * and key 6 gives dir 0 (y plus 2). The first pressed key in that order wins, so keys never
     * move the scope diagonally.
     */
    private void moveAim() {
        int dir;
        if (GameScreen.instance.isKeyPressed(2)) {
            dir = 2;
        } else if (GameScreen.instance.isKeyPressed(5)) {
            dir = 3;
        } else if (GameScreen.instance.isKeyPressed(1)) {
            dir = 1;
        } else if (GameScreen.instance.isKeyPressed(6)) {
            dir = 0;
        } else {
            dir = -1;
        }
        if (MapController.state == MapController.frameCount
                || MapController.paused) {
            if (dir == 2) {
                aim.posX -= 2.0F;
            } else if (dir == 3) {
                aim.posX += 2.0F;
            } else if (dir == 1) {
                aim.posY -= 2.0F;
            } else if (dir == 0) {
                aim.posY += 2.0F;
            }
        } else if (MapController.state == MapController.activeMode) {
            if (MapController.getInstance().hasHoveredZone()) {
                float[] fs = ViewUtil.polarToXY(
                        (double) MapController.getInstance().angle, 2.0D);
                aim.posX += fs[0];
                aim.posY += fs[1];
            } else if (dir == 2) {
                aim.posX -= 2.0F;
            } else if (dir == 3) {
                aim.posX += 2.0F;
            } else if (dir == 1) {
                aim.posY -= 2.0F;
            } else if (dir == 0) {
                aim.posY += 2.0F;
            }
        }
        // Clamps the scope to the screen, edges included; for example an x of -1.5 becomes 0 and
        // an x of width + 1 becomes width.
        if (aim.posX < 0.0F) {
            aim.posX = 0.0F;
        } else if (aim.posX > (float) Screen.width) {
            aim.posX = (float) Screen.width;
        }
        if (aim.posY < 0.0F) {
            aim.posY = 0.0F;
        } else if (aim.posY > (float) Screen.height) {
            aim.posY = (float) Screen.height;
        }
    }

    /**
     * Matches the selected label: the load-save entry opens ArchiveScreen((byte) 1, false) as the
     * battle sub-screen, and the other entry calls openShop. With no menu yet, it does nothing.
     */
    private void onMenuSelect() {
        if (menu != null) {
            if (menu.selectedText().equals("读取存档")) {
                GameScreen.instance.battleScreen
                        .setSubScreen(new ArchiveScreen((byte) 1, false));
            } else if (menu.selectedText().equals("回主菜单")) {
                GameScreen.instance.openShop();
            }
        }
    }

    public static void setGameMode() {
        GameScreen.instance.battleScreen.subMode = 11;
    }

    @Override
    public void onTimeUp() {
        if (!Cheats.detected && state != threeValue) {
            state = threeValue;
        }
    }

    /**
     * Keys keyMenu, 8 and 10 fire in state 0 and confirm the menu in state 3; keys 1 and 6 move
     * the menu cursor. State 2 ignores all keys.
     */
    public void onKey(int key) {
        if (state == zeroValue) {
            // A fire press in state 0 spends a bullet only while no missile is in flight.
            if ((key == KeyCodes.keyMenu || key == 8 || key == 10)
                    && bullets > 0 && !firing) {
                --bullets;
                firing = true;
                SoundRegistry.playEffect(64);
            }
        } else if (state == threeValue) {
            if (key == KeyCodes.keyMenu || key == 8 || key == 10) {
                onMenuSelect();
            } else if ((key == 1 || key == 6) && menu != null) {
                menu.moveCursor(key, false);
            }
        }
    }

    @Override
    public void onMenuSelected(MessageMenu menu) {
        onMenuSelect();
    }

    public void paint(Graphics graphics) {
        if (state == zeroValue) {
            moveAim();
        }
        map.draw(graphics, 0, 0);
        aimCopter.draw(graphics);
        // On every second frame, tracks 0 and 2 loop. Track 1, set when a locked missile lands,
        // plays once and then switches to track 2.
        if (GameScreen.instance.frameCount % 2 == 0) {
            if (aimCopter.getTrackIndex() == zeroValue
                    || aimCopter.getTrackIndex() == twoValue) {
                aimCopter.advance(true);
            } else if (aimCopter.getTrackIndex() == 1) {
                aimCopter.advance(false);
                if (aimCopter.getFrameIndex() >= aimCopter
                        .getCurrentTrackFrameCount() - 1) {
                    aimCopter.setTrackIndex(2);
                }
            }
        }
        if (state == zeroValue) {
            // Random wandering of the helicopter, kept inside the screen
            if (GameScreen.instance.frameCount % 3 == 0) {
                if (moveSteps <= 0) {
                    // A new direction comes from randomInRange(0, 3) and a run length from
                    // randomInRange(5, 8) once the previous run is used up.
                    moveDir = (byte) ViewUtil.randomInRange(0, 3);
                    moveSteps = (byte) ViewUtil.randomInRange(5, 8);
                }
                if (moveDir == 2) {
                    aimCopter.posX -= (float) twoValue;
                } else if (moveDir == 3) {
                    aimCopter.posX += (float) twoValue;
                } else if (moveDir == 1) {
                    aimCopter.posY -= (float) twoValue;
                } else if (moveDir == 0) {
                    aimCopter.posY += (float) twoValue;
                }
                // Offsets the frame rectangle by the sprite position to get screen coordinates. A
                // step counts only if the rectangle stays fully on screen. Otherwise the sprite is
                // pushed back by the overshoot, for example by 3 when rect x is -3, and moveSteps
                // is zeroed so the next tick draws a new direction.
                int[] rect = aimCopter.getCurrentFrameData();
                rect[0] = (int) ((float) rect[0] + aimCopter.posX);
                rect[1] = (int) ((float) rect[1] + aimCopter.posY);
                if (rect[0] >= 0 && rect[0] + rect[2] <= Screen.width
                        && rect[1] >= 0 && rect[1] + rect[3] <= Screen.height) {
                    --moveSteps;
                } else {
                    if (rect[0] < 0) {
                        aimCopter.posX += (float) (-rect[0]);
                    } else if (rect[0] + rect[2] > Screen.width) {
                        aimCopter.posX -= (float) (rect[0] + rect[2]
                                - Screen.width);
                    }
                    if (rect[1] < 0) {
                        aimCopter.posY += (float) (-rect[1]);
                    } else if (rect[1] + rect[3] > Screen.height) {
                        aimCopter.posY -= (float) (rect[1] + rect[3]
                                - Screen.height);
                    }
                    moveSteps = 0;
                }
            }
            // Centres the scope on the helicopter's part-2 rectangle using integer division; a
            // rectangle (100, 60, 40, 20) puts it at (120, 70).
            if (locked) {
                int[] rect = aimCopter.getScaledFrameData(
                        aimCopter.getTrackIndex(), 0, twoValue);
                aim.posX = (float) (rect[0] + rect[2] / 2);
                aim.posY = (float) (rect[1] + rect[3] / 2);
            }
        }
        // The missile is drawn at the scope and advances every second frame. On its last frame the
        // lock decides hit or miss, and the lock and animation are reset.
        if (firing) {
            missileSprite.render(graphics, (int) aim.posX, (int) aim.posY);
            if (GameScreen.instance.frameCount % 2 == 0) {
                missileSprite.advance(false);
                if (missileSprite.getFrameIndex() >= missileSprite
                        .getCurrentTrackFrameCount() - 1) {
                    if (locked) {
                        SoundRegistry.playEffect(65);
                        aimCopter.setTrackIndex(1);
                        --missiles;
                    }
                    missileSprite.setFrameIndex(0);
                    resetLock();
                    // Missiles are checked before bullets, so a final hit reaches state 2 even
                    // when no bullets remain; with both left, play returns to state 0.
                    if (missiles <= 0) {
                        state = twoValue;
                    } else if (bullets <= 0) {
                        state = threeValue;
                    } else {
                        state = zeroValue;
                    }
                    firing = false;
                }
            }
        }
        // Black out everything around the scope frame
        int[] aimRect = aim.getCurrentFrameData();
        // Leaves only the scope frame visible. The left strip ends at the frame's left edge, the
        // right strip starts at its right edge, and full-width bands cover above and below. With
        // posX 120, frame x -50 and width 100, the strips are 0–70 and 170–width.
        graphics.setColor(0);
        graphics.fillRect(0, 0, (int) aim.posX + aimRect[0],
                Screen.height);
        graphics.fillRect(
                (int) aim.posX + aimRect[0] + aimRect[2], 0,
                Screen.width
                        - ((int) aim.posX + aimRect[0]
                        + aimRect[2]), Screen.height);
        graphics.fillRect(0, 0, Screen.width,
                (int) aim.posY + aimRect[1]);
        graphics.fillRect(0,
                (int) aim.posY + aimRect[1] + aimRect[3],
                Screen.width,
                Screen.height
                        - ((int) aim.posY + aimRect[1]
                        + aimRect[3]));
        aim.draw(graphics);
        // While the lock builds, sound 62 plays and the timer rises, locking on the 41st
        // consecutive frame. Once locked, sound 63 plays and a steady 20×20 square is drawn
        // centred on the scope; before that the square blinks. Leaving the target resets the lock.
        if (state == zeroValue) {
            if (isAimOnCopter()) {
                if (lockTimer >= 40) {
                    locked = true;
                } else {
                    SoundRegistry.playMusic(62);
                    ++lockTimer;
                }
                if (locked) {
                    SoundRegistry.playMusic(63);
                    graphics.setColor(458500);
                    ViewUtil.drawRect(graphics, (int) aim.posX - 10,
                            (int) aim.posY - 10, 20, 20);
                } else {
                    ++blinkCounter;
                    if (blinkCounter >= 5) {
                        blinkOn = !blinkOn;
                        blinkCounter = 0;
                    }
                    if (blinkOn) {
                        graphics.setColor(14136064);
                        ViewUtil.drawRect(graphics, (int) aim.posX - 10,
                                (int) aim.posY - 10, 20, 20);
                    }
                }
            } else {
                resetLock();
            }
        }
        graphics.flush();
        // Bullet icons are laid out right to left from 5 pixels inside the bottom-right corner,
        // each offset by the image width plus 2.
        for (int i = 0; i < bullets; i++) {
            graphics.drawImage(bulletImage,
                    Screen.width - 5 - (bulletImage.getWidth() + 2) * i,
                    Screen.height - 5, 36);
        }
        // The bar starts 10 pixels after the label and ends 5 pixels from the right edge. Its fill
        // is width * missiles / 4 in integer math, so width 200 with 3 missiles fills 150.
        int x = CommonUtil.textWidth("直升机") + 10;
        int width = Screen.width - x - 5;
        int y = (CommonUtil.getMode() - 5) / 2 + 30;
        graphics.setColor(16777215);
        graphics.drawString("直升机", 5, 30, 9);
        graphics.setColor(16711680);
        ViewUtil.drawRect(graphics, x, y, width, 5);
        graphics.fillRect(x, y, width * missiles / 4, 5);
        graphics.flush();
        // Stops the countdown and drifts the helicopter 1 left and 3 down per frame. Once its
        // right edge passes the scope frame's left edge, or its top passes the frame's bottom, the
        // instance is cleared and the battle returns to subMode 0 with camera offset (0, 150).
        if (state == twoValue) {
            GameScreen2.stopCountdown();
            aimCopter.posX -= 1.0F;
            aimCopter.posY += 3.0F;
            int[] copterRect = aimCopter.getCurrentFrameData();
            int[] aimRect2 = aim.getCurrentFrameData();
            if (aimCopter.posX + (float) copterRect[0] + (float) copterRect[2] < aim.posX
                    + (float) aimRect2[0]
                    || aimCopter.posY + (float) copterRect[1] > aim.posY
                    + (float) aimRect2[1] + (float) aimRect2[3]) {
                clearInstance();
                GameScreen2 screen = GameScreen.instance.battleScreen;
                screen.subMode = 0;
                screen.world.setCameraOffset(0, 150);
            }
        }
        // The helicopter slides 3 pixels left per frame until its right edge passes the scope
        // frame's left edge, then the failure prompt is requested. After confirmation the menu is
        // rendered instead.
        if (state == threeValue) {
            GameScreen2.stopCountdown();
            if (menu == null) {
                int[] copterRect = aimCopter.getCurrentFrameData();
                int[] aimRect2 = aim.getCurrentFrameData();
                if (aimCopter.posX + (float) copterRect[0]
                        + (float) copterRect[2] > aim.posX
                        + (float) aimRect2[0]) {
                    aimCopter.posX -= 3.0F;
                } else {
                    onMissionFailed();
                }
            } else {
                menu.render(graphics);
            }
        }
    }

    /**
     * Both return false while no menu exists; isMenuTouched ignores index and tests only
     * containment.
     */
    public boolean isMenuHit(int index, int x, int y) {
        return menu != null && menu.checkHit(index, x, y);
    }

    public boolean isMenuTouched(int index, int x, int y) {
        return menu != null && menu.containsPoint(x, y);
    }
}
