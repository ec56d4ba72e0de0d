/*
 * Runs the in-game screen as a three-stage state machine: loading, then a scene transition, then
 * the playable field. In the field stage a byte subMode picks which panel gets keys, touches and
 * drawing. Loading runs through the Task2 callbacks: startLoading hands this object to GameScreen,
 * execute enters the scene, and complete starts the transition. render moves to the field once the
 * transition effect is idle. Static fields hold the round, leave and generic countdown timers, the
 * dungeon target and the shared maze map, which other classes read and resetAll clears. On-screen
 * pad and button events go back to GameScreen as key codes, and render also runs periodic
 * value-consistency checks.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import drawing.CanvasImage;
import drawing.Graphics;
import drawing.Paint;
import json.JsonArray;
import json.JsonObject;
import net.CountdownCallback;
import net.ResponseCallback;
import net.ResultCallback;
import net.MapHandler;
import net.Task2;

/**
 * 游戏的核心事件处理与场景控制者
 *
 */
public class GameScreen2 implements Task2, ResultCallback, MapHandler, ResponseCallback {
    // 方向上一次按键
    public int lastDirection;
	/**
	 * 状态：程序加载
	 */
	private static final byte STATE_LOADING = 1;
	/**
	 * 状态：转换场景
	 */
	private static final byte STATE_SCENE_TRANSITION = 2;
	/**
	 * 状态：主页面
	 */
	private static final byte STATE_FIELD = 3;
	/**
	 * 子状态：主界面
	 */
	private static final byte SUBSTATE_MAIN = 0;
	/**
	 * Cleared by resetAll and resetPlayerState. While true, canInteract lets input through even
	 * when the script runner is busy.
	 */
	public static boolean suspended;
	/**
	 * The dungeon target trio is cleared together by resetDungeon. limitDamage reads targetUnit
	 * and targetPercent only while dungeonActive is true.
	 */
	public static byte targetType;
	public static Enemy targetUnit;
	public static byte targetPercent; //血量百分比
	/**
	 * Leave-countdown start in epoch milliseconds; zero together with leaveSeconds means no leave
	 * countdown is running.
	 */
	private static long leaveStartTime;
	private static short leaveSeconds;
	/**
	 * Round timer fields: drawRoundTimer counts roundSeconds down from roundStartTime and grants
	 * roundRewardId once on expiry. stopRound clears all three.
	 */
	public static byte roundSeconds;// 回合时间秒数
	public static long roundStartTime;// 回合开始时间毫秒
	public static short roundRewardId;
	/**
	 * Generic on-screen countdown: a positive countdownSeconds means active, and drawCountdown
	 * calls countdownCallback.onTimeUp once the time has elapsed.
	 */
	public static CountdownCallback countdownCallback;
	public static int countdownX;
	public static int countdownY;
	public static int countdownSeconds;
	public static long countdownStart;
	/**
	 * One-shot request set by requestClear and consumed by clearBackground at the very end of the
	 * next render.
	 */
	private static boolean clearScreen;
	/**
	 * Map shared by the static helpers (randomFreePoint, findItemById, overlapsObstacle,
	 * applyItem). leaveGame sets it to null.
	 */
	public static TileMap mazeMap;
	public static PlayerUnit[] unitList;
	public static Switch[] effectList;

	public static Machine[] itemList;

	/**
	 * Set by the constructor, so the most recently built screen is the one reached through this
	 * field.
	 */
	public static GameScreen2 instance;

	// 地下洞穴是否激活
	public static boolean dungeonActive;
	// 队伍是否离开状态
	public static boolean leaveActive;
	/**
	 * stopRound acts only while this is true. canInteract lets input through during a busy script
	 * when a round is active.
	 */
	public static boolean roundActive;

	/**
	 * Set by onResponse when a kill ranking arrives. Cleared by key 11 or by a touch release in
	 * the main sub-mode.
	 */
	boolean showKillRanking;
	JsonArray killRanking;

	/**
	 * Makes sure the ban report is sent only once, although render shows the failure message on
	 * every frame.
	 */
	private boolean cheatReported;//以报

	/**
	 * Set when the field stage begins. consumeKey ignores the menu key for 500 ms after that, so a
	 * press carried over from loading does not open the challenge screen.
	 */
	long lastActionTime;

	/**
	 * Clears the timer fields only when roundSeconds is still positive, because drawRoundTimer
	 * already zeroes them on expiry. Reviving the player and dropping the flag happen in both
	 * cases.
	 */
	public static void stopRound()
	{
		if(roundActive)
		{
			if (roundSeconds > 0)
			{
				roundSeconds = 0;
				roundStartTime = 0;
				roundRewardId = 0;
			}
			GameSave.playerStats.revive();
			roundActive = false;
		}
	}

	/**
	 * Level music is restarted only when a dungeon was actually active, so repeated calls do not
	 * restart the music.
	 */
	public static void resetDungeon() {
		if (dungeonActive)
		{
			MusicManager.playLevelMusic();
		}
		dungeonActive = false;
		targetType = 0;
		targetUnit = null;
		targetPercent = 0;
	}

	/**
	 * Clears every timed mode this class tracks: dungeon, round, leave countdown, suspended flag
	 * and black screen. The generic countdown is not touched; stopCountdown handles that.
	 */
	public static void resetAll() {
		resetDungeon();
		stopRound();
		leaveActive = false;
		leaveStartTime = 0;
		leaveSeconds = 0;
		suspended = false;
		BlackScreen.clear();
	}

	/**
	 * Builds the on-screen controls. The sprites must be loaded first because pad size and button
	 * size come from their widths. For example, a 200-px-wide pad sprite gives PAD_X = 120 and
	 * PAD_SIZE = 100, with the pad centred 100 px above the bottom edge.
	 */
	private void initTouchControls() {
		pointDirSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_dir_1.png", 2, true);
		pointDirRingSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_dir_ring.png", 2, true);
		pointDir2aSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_dir_2_a.png", 2, true);
		pointDir2cSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_dir_2_c.png", 2, true);
		pointDir2bSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_dir_2_b.png", 2, true);
		pointDir3aSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_dir_3_a.png", 2, true);
		pointDir2dSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_dir_2_d.png", 2, true);
		pointDir3bSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_dir_3_b.png", 2, true);
		stickLightSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_stick_light.png", 2, true);
		stickDarkSprite = ViewUtil.loadImageIfMissing(null, "/touch/point_stick_dark.png", 2, true);
		fireLightSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_fire_light.png", 2, true);
		fireDarkSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_fire_dark.png", 2, true);
		searchLightSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_search_light.png", 2, true);
		searchDarkSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_search_dark.png", 2, true);
		changeWeaponLightSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_change_weapon_light.png", 2, true);
		changeWeaponDarkSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_change_weapon_dark.png", 2, true);
		rollLightSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_roll_light.png", 2, true);
		rollDarkSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_roll_dark.png", 2, true);
		reloadLightSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_reload_light.png", 2, true);
		reloadDarkSprite = ViewUtil.loadImageIfMissing(null, "/touch/btn_reload_dark.png", 2, true);

		final short PAD_X = (short) (pointDirSprite.getWidth() / 2 + 20);
		final short PAD_Y = (short) (Screen.height - 100);
		final short PAD_SIZE = (short) (pointDirSprite.getWidth() / 2);

		// buttonX, buttonY and buttonSpacing come from field initializers, which run before the
		// constructor body, so they are already set here. Changing them later does not move the
		// buttons built here.
		final short BUTTON_X = buttonX;
		final short BUTTON_Y = buttonY;
		final short BUTTON_SPACING = buttonSpacing;
		final short BUTTON_SIZE = (short) (fireLightSprite.getWidth() / 2 + 5);

		// The controller calls back into this object's onButtonDown, onButtonHold, onButtonUp and
		// onButtonTap, which turn hits into key codes.
		touchControls = new MapController();
		touchControls.setHandler(this);
		// The pad's look depends on MapController.state. In frameCount mode it draws the base ring
		// plus a highlight for the hovered part. In activeMode it draws the stick at the touch
		// target, or at the centre while paused or when nothing is hovered.
		directionPad = new Sector(PAD_X, PAD_Y, PAD_SIZE) {
			@Override
			public void draw(Graphics g) {

				if (MapController.state == MapController.frameCount)
				{
					g.drawImage(pointDirSprite, centerX, centerY, 18);

				} else if (MapController.state == MapController.activeMode)
				{
					g.drawImage(pointDirRingSprite, centerX, centerY, 18);
				}

				if (touchControls.hasHoveredZone())
				{
					if (MapController.state == MapController.frameCount)
					{
						if (directionPad.getTopPart().hovered)
						{
							g.drawImage(pointDir2cSprite, centerX, centerY, 10);
						}else if (directionPad.getBottomPart().hovered)
						{
							g.drawImage(pointDir2aSprite, centerX, centerY, 34);

						}else if (directionPad.getLeftPart().hovered)
						{
							g.drawImage(pointDir2bSprite, centerX, centerY, 20);

						}else if (directionPad.getOuterPart().hovered)
						{
							g.drawImage(pointDir2dSprite, centerX, centerY, 17);
						}
					}else if (MapController.state == MapController.activeMode)
					{

						if(!MapController.paused) {
							g.drawImage(stickDarkSprite, touchControls.targetX, touchControls.targetY, 18);

						}else
						{
							g.drawImage(stickDarkSprite, centerX, centerY, 18);
						}

					}
				} else
				{
					if (MapController.state == MapController.activeMode)
					{
						g.drawImage(stickDarkSprite, centerX, centerY, 18);
					}
				}
			}
		};

		// The four buttons form a diamond around (buttonX, buttonY), offset by buttonSpacing: fire
		// at +Y, search at -X, reload at -Y and weapon change at +X. With spacing 52, fire sits 52
		// px below the centre point. The reload button uses the roll sprites.
		fireButton = new ImageButton(BUTTON_X, (short) (BUTTON_Y + BUTTON_SPACING), BUTTON_SIZE, fireDarkSprite, fireLightSprite);
		searchButton = new ImageButton((short) (BUTTON_X - BUTTON_SPACING), BUTTON_Y, BUTTON_SIZE, searchDarkSprite, searchLightSprite);
		reloadButton = new ImageButton(BUTTON_X, (short) (BUTTON_Y - BUTTON_SPACING), BUTTON_SIZE, rollDarkSprite, rollLightSprite);
		changeWeaponButton = new ImageButton((short) (BUTTON_X + BUTTON_SPACING), BUTTON_Y, BUTTON_SIZE, changeWeaponDarkSprite, changeWeaponLightSprite);//武器切换按钮
		// The two side sticks are 100x70 hit areas at mid-height. The left one is half a sprite
		// width plus 10 px in from the left edge, and the right one is mirrored from the right
		// edge.
		int x1 = pointDir3aSprite.getWidth() / 2 + 10;
		int y1 = Screen.height / 2;
		int width = 100;
		int height = 70;
		leftStick = new ImageButton(x1, y1, width, height,pointDir3aSprite, pointDir2bSprite);
		x1 = Screen.width - (pointDir3aSprite.getWidth() / 2  + 10);
		rightStick = new ImageButton(x1, y1, width, height,pointDir3bSprite, pointDir2dSprite);

		leftStick.setRadius(100);
		rightStick.setRadius(100);

		// Modes 1 and 2 start with render state 1, which registers the pad and the four buttons.
		// Any other mode leaves the controller empty until setRenderState is called.
		byte mode = GameSave.currentMode;
		if ((mode == 1 || mode == 2))
		{
			setRenderState((byte) 1);
		}
	}
    /**
     * Tries up to 100 random points within radius of the centre. Each try tests a 16x16 box
     * centred on the point against obstacles and, when spriteType is positive, against other
     * sprites of that type. It returns the first free point, or the centre when radius is not
     * positive or every try collides. The distance is truncated to whole pixels.
     */
    public static int[] randomFreePoint(int centerX, int centerY, int radius, int spriteType) {
        if (radius <= 0) {
            return new int[]{centerX, centerY};
        }
        // 最多尝试100次，找不到空位时返回中心点
        for (int attempt = 0; attempt < 100; attempt++) {
            int angle = (int) (Math.random() * 365);
            float dist = (int) (Math.random() * radius);
            float[] pos = ViewUtil.polarToXY(angle, (int) dist);
            int nx = (int) (pos[0] + centerX);
            int ny = (int) (pos[1] + centerY);
            boolean occupied = spriteType <= 0
                    ? false
                    : mazeMap.collidesOtherSprite(spriteType, new float[]{nx - 8, ny - 8, 16, 16});
            if (!overlapsObstacle(new float[]{nx - 8, ny - 8, 16, 16}) && !occupied) {
                return new int[]{nx, ny};
            }
        }
        return new int[]{centerX, centerY};
    }

    /**
     * Linear scan of mazeMap.sprites for the first sprite of type 1 whose group equals itemId. An
     * id of 0, a null map or a null sprite array yields null. The match is cast to BattleActor.
     */
    public static BattleActor findItemById(int itemId) {
        if (itemId == 0) return null;
        int index = 0;
        while (true) {
            if (mazeMap == null) return null;
            Actor[] sprites = mazeMap.sprites;
            if (sprites == null || index >= sprites.length) break;
            Actor sprite = sprites[index++];
            if (sprite != null && sprite.type == 1 && sprite.group == itemId) {
                return (BattleActor) sprite;
            }
        }
        return null;
    }

    /**
     * instance is assigned before anything else so that the static helpers can reach this screen
     * while the scene and controls are being built.
     */
    public GameScreen2() {
        instance = this;
        player = new BattleScene(this);
        loadingScreen = new TransitionEffect();
        strokePaint = new Paint();
        initTouchControls();
        payUnlockSprite = ViewUtil.loadImage("/pay/unlock30.png", 2);
    }

    /**
     * Has no effect unless charging is allowed. Reopening while already in sub-mode 13 returns
     * early, so the saved mode and touch flag keep their pre-panel values. resumeFromShop,
     * resumeFromMenu or resumeFromPause restore them.
     */
    public void openNotePanel() {
        if (GameConfig.isChargeAllowed()) {
            if (notePanel == null) {
                notePanel = new ShopDialog();
            }
            if (subMode == 13) return;
            if (subMode != 13) {
                savedMode = subMode;
            }
            savedRefresh = Screen.touchEnabled;
            Screen.setTouchEnabled(false);
            subMode = 13;
        }
    }

    /**
     * Same open pattern for sub-mode 12. The panel is created lazily once and reused, and
     * savedMode and savedRefresh are shared with the other two panels.
     */
    public void openStorePanel() {
        if (storePanel == null) {
            storePanel = new ItemMenu();
        }
        if (subMode == 12) return;
        if (subMode != 12) {
            savedMode = subMode;
        }
        savedRefresh = Screen.touchEnabled;
        Screen.setTouchEnabled(false);
        subMode = 12;
    }

    /**
     * Same open pattern for sub-mode 14. Opening one panel from inside another overwrites the
     * saved mode with the first panel's sub-mode.
     */
    public void openRewardPanel() {
        if (rewardPanel == null) {
            rewardPanel = new TradeMenu();
        }
        if (subMode == 14) return;
        if (subMode != 14) {
            savedMode = subMode;
        }
        savedRefresh = Screen.touchEnabled;
        Screen.setTouchEnabled(false);
        subMode = 14;
    }

    /**
     * Returns to the sub-mode recorded by setSubScreen, not to the main view, and drops the
     * sub-screen reference and gamepad pad mode.
     */
    public void resetPlayerState() {
        GamepadListener.getInstance().setPadMode(false);
        subMode = previousMode;
        subScreen = null;
        BasePanel.reset();
        suspended = false;
    }

    /**
     * The three resume methods are identical. Each restores the touch flag and sub-mode saved by
     * the latest open*Panel call.
     */
    public void resumeFromPause() {
        Screen.setTouchEnabled(savedRefresh);
        subMode = savedMode;
    }

    public void resumeFromMenu() {
        Screen.setTouchEnabled(savedRefresh);
        subMode = savedMode;
    }

    public void resumeFromShop() {
        Screen.setTouchEnabled(savedRefresh);
        subMode = savedMode;
    }

    /**
     * Runs the checks in a fixed order. The first failing check writes its text to cheatMessage
     * and returns false, and later checks are skipped. Mirrored pairs must agree: for example, 7
     * weapon kills require a scaled value of exactly 70, and stage index 4 requires a stage limit
     * of 40.
     */
    private boolean checkCheats(Graphics g) {
        if (!GameSave.isMoneyValid()) {
            cheatMessage = "Free Money " + GameSave.getFreeMoney() + " is cheat,your account will be baned.";
            return false;
        }
        if (!GameSave.isGainCountValid()) {
            cheatMessage = "Drive Money " + GameSave.getGainedTotal() + " is cheat,your account will be baned.";
            return false;
        }
        if (!GameSave.isDiamondValid()) {
            cheatMessage = "Free Diamond " + GameSave.getFreeDiamond() + " is cheat,your account will be baned.";
            return false;
        }
        if (!GameState.isMoneyConsistent()) {
            cheatMessage = "Free Money " + GameState.buyMoney + " is cheat,your account will be baned.";
            return false;
        }
        if (!GameState.isDiamondConsistent()) {
            cheatMessage = "Buy Diamond " + GameState.buyDiamond + " is cheat,your account will be baned.";
            return false;
        }
        if (GameSave.currentStats[1] > GameSave.currentStats[0]) {
            cheatMessage = "HP " + GameSave.currentStats[1] + ">" + GameSave.currentStats[0] + " is cheat,your account will be baned.";
            return false;
        }
        if (GameSave.currentStats[3] > GameSave.currentStats[2]) {
            cheatMessage = "MP " + GameSave.currentStats[3] + ">" + GameSave.currentStats[2] + " is cheat,your account will be baned.";
            return false;
        }
        // 最大血量或魔法点被修改
        if (!GameSave.isAmmoSynced()) {
            cheatMessage = "Max HP " + GameSave.currentStats[1] + "/" + GameSave.currentStats[0] + " is cheat,your account will be baned.";
            return false;
        }
        if (!GameSave.isHealthSynced()) {
            cheatMessage = "Max MP " + GameSave.currentStats[2] + " is cheat,your account will be baned.";
            return false;
        }
        if (GameSave.weaponKills != null) {
            for (int i = 0; i < GameSave.weaponKills.length; i++) {
                if (GameSave.weaponKills[i] * 10 != GameSave.weaponKillsScaled[i]) {
                    cheatMessage = "Weapon skill " + i + ":" + GameSave.weaponKills[i] + " is cheat,your account will be baned.";
                    return false;
                }
            }
        }
        if (!ItemManager.isConsistent()) {
            cheatMessage = "Item price is cheat,your account will be baned.";
            return false;
        }
        if (GameState.stageIndex * 10 != GameState.stageLimit) {
            cheatMessage = "Maze level " + GameState.stageIndex + " is cheat,your account will be baned.";
            return false;
        }
        return true;
    }

    /**
     * Returning false from this callback and the two onFailure overloads signals that nothing was
     * handled here.
     */
    @Override
    public boolean onSuccess() {
        return false;
    }

    /**
     * Runs on the loading task, called from execute.
     */
    public void startCoverScene() {
        player.enterScene();
    }

    /** Loads the level on the tip screen's task thread: execute enters the scene, complete shows it. */
    public void startLoading() {
        GameScreen.instance.startTitle(this);
    }

    /**
     * Marks the loading stage, so render only disables touch until complete runs. With autoStart,
     * the UI flags are opened before the scene is entered.
     */
    @Override
    public void execute() {
        state = STATE_LOADING;
        if (Cheats.autoStart) {
            GameSave.setOpenUiFlags(true);
        }
        startCoverScene();
    }

    /**
     * Runs after execute. It starts the forward transition and switches to the transition stage;
     * render then moves to the field once loadingScreen reports idle.
     */
    @Override
    public void complete() {
        GameSave.playerStats.dataLoaded = true;
        WeaponManager.enableSprites();
        loadingScreen.startForward();
        state = STATE_SCENE_TRANSITION;
        GameScreen.mode = 4;
    }

    public boolean onFailure() {
        return false;
    }

    /**
     * Drops the title menu and puts the field into sub-mode 3, where render draws the
     * MechController lock screen and keys go to MechController.
     */
    public void enterMode3() {
        GameScreen.instance.menuScreen = null;
        GameScreen.ready = true;
        subMode = 3;
    }

    /**
     * Paints a full-screen white fill once per requestClear. Because render calls this last, that
     * frame's content is covered.
     */
    private static void clearBackground(Graphics g)
    {
        if(clearScreen)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0,0,Screen.width,Screen.height);
            g.reset();
            clearScreen=false;
        }

    }

    @Override
    public boolean onFailure(String text) {
        return false;
    }

    /**
     * Handles only successful responses for the two ranking actions. Bodies are decoded as UTF-8
     * JSON, and a result other than ok is shown as a message without touching the stored ranking.
     * A parse error is printed and still reported as handled (true), as are other action codes.
     * Unsuccessful responses return false.
     */
    @Override
    public boolean onResponse(int actionCode, boolean success, String m, byte[] response) {

        if(success) {

            try {
                if (actionCode == ActionCode.GET_MAZE_RANKING)
                {
                    // 处理排行榜中的数据项
                    String responseStr = new String(response, "UTF-8");
                    JsonObject jsonObject=new JsonObject(responseStr);
                    int result=jsonObject.getInt("result");
                    if(result!= ResultCode.ok) {
                        PathManager.requestGo(jsonObject.getString("msg"));
                        return true;
                    }
                    playerRanking = jsonObject.getArray("ranking");
                    showPlayerRanking=true;
                } else if (actionCode == ActionCode.GET_MULTI_KILL_RANKING) {
                    // 处理排行榜中的数据项
                    String responseStr = new String(response, "UTF-8");
                    JsonObject jsonObject=new JsonObject(responseStr);
                    int result=jsonObject.getInt("result");
                    if(result!= ResultCode.ok) {
                        PathManager.requestGo(jsonObject.getString("msg"));
                        return true;
                    }
                    killRanking = jsonObject.getArray("ranking");
                    showKillRanking=true;
                }

            }catch (Exception ex)
            {
                ex.printStackTrace();

            }
            return true;
        }
        return false;
    }

    /**
     * 按键按下：记录方向键并分发给当前界面
     * @param keyCode
     */
    public void onKeyEvent(int keyCode){
        // The direction is remembered before any state check, so it is updated even during loading
        // or while input is blocked.
        if(keyCode == 6||keyCode== 1||keyCode== 2||keyCode== 5)
        {
            lastDirection = keyCode;
        }

        // Only in the field stage, and only for keys BattleScene.canMove rejects. Key 10 refreshes
        // drops even when canInteract blocks the dispatch.
        if((state == STATE_FIELD)&& !BattleScene.canMove(keyCode))
        {
            if(canInteract()) {
                dispatchKeyPress(keyCode);
            }
            if(keyCode == 10)
            {
                ItemDropManager.refreshDrops();
            }
        }
    }

    /**
     * True only when the field stage is active, interaction is allowed and consumeKey reports the
     * key as used.
     */
    public boolean isKeyHandled(int keyCode) {
        if (state != STATE_FIELD || !canInteract() || !consumeKey(keyCode)) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized on this screen, as removeDrawable is; appendItem returns a grown array that
     * replaces the field.
     */
    public void addDrawable(Actor actor)
    {
    	synchronized (this)
    	{
            drawables = CommonUtil.appendItem(drawables, actor);
		}
    }
    /**
     * Nulls every slot holding the actor instead of compacting, so the array never shrinks.
     * drawObjects skips the null slots.
     */
    public void removeDrawable(Actor actor)
    {
		synchronized (this)
		{
			if(drawables != null)
			{
				for (int i = 0; i < drawables.length; i++) {
					if(drawables[i] == actor)
					{
						drawables[i] = null;
					}
				}
			}
		}
    }

    /**
     * Starts the leave countdown; drawLeaveCountdown must be called each frame to show it and to
     * finish it.
     */
    public static void startLeaveCountdown(int seconds)
    {
        leaveSeconds = (short) seconds;
        leaveStartTime = System.currentTimeMillis();
        leaveActive = true;
    }

    /**
     * Remaining seconds use whole-second integer division. For example, 10 seconds with 3.4 s
     * elapsed shows 7. Once elapsed time exceeds leaveSeconds x 1000, the world advances with
     * nextStep(0, 5) and the leave state is cleared, so this fires only once.
     */
    public static void drawLeaveCountdown(Graphics g) {
        if (leaveActive) {
            long remaining = leaveSeconds - (System.currentTimeMillis() - leaveStartTime) / 1000;
            ViewUtil.drawTextCentered(g, remaining + " seconds leave", (Screen.width / 2), (Screen.height / 2), 0xFFFFFF, 0xC01F1F, 34);
            if (System.currentTimeMillis() - leaveStartTime > leaveSeconds * 1000) {
                GameScreen.instance.battleScreen.world.nextStep(0, 5);
                leaveStartTime = 0;
                leaveSeconds = 0;
                leaveActive = false;
            }
        }
    }

    /**
     * A busy script blocks input only when none of dungeon, round, leave, black screen finished,
     * suspended or aim scene applies. An open chat bubble blocks input in every case.
     */
    public static boolean canInteract() {
        ScriptRunner world = GameScreen.instance.battleScreen.world;
        if(world != null
                && world.busy && !dungeonActive && !roundActive
                && !leaveActive && !BlackScreen.isFinished()
                && !suspended && !AimScene.isCreated()
        )
        {
            return false;
        }
        return !ChatBubble.isShowing();
    }

    /**
     * Reads the screen held by GameScreen rather than this class's instance field.
     */
    public static boolean isMainView() {
        GameScreen2 screen = GameScreen.instance.battleScreen;
        return screen.state == STATE_FIELD && screen.subMode == SUBSTATE_MAIN;
    }

    /**
     * Overwrites any running countdown and its callback; the countdown becomes active only for a
     * positive duration.
     */
    public static void startCountdown(int durationSeconds, int x, int y, CountdownCallback callback) {
        countdownX = x;
        countdownY = y;
        countdownCallback = callback;
        countdownStart = System.currentTimeMillis();
        countdownSeconds = durationSeconds;
    }

    /**
     * millis counts down within the current second (1 to 1000), and tenths is millis / 10.
     * Example: 10 s total, 2300 ms elapsed gives millis 700, tenths 70, seconds 10 - 2 - 1 = 7,
     * drawn as "07:70". Nothing is drawn once seconds goes negative.
     */
    public static void drawCountdown(Graphics g) {
        if (countdownSeconds > 0) {
            long now = System.currentTimeMillis();
            int contentWidth = ViewUtil.ele2Spacing * 5;
            int contentHeight = ViewUtil.ele2Offset;
            int outerWidth = contentWidth + 10;
            int outerHeight = contentHeight + 10;
            int centerX = countdownX;
            int centerY = countdownY;
            int rectX = centerX - outerWidth / 2;
            int rectY = centerY - outerHeight / 2;
            int millis = (int) (1000 - (now - countdownStart) % 1000);
            int tenths = millis / 10;
            int seconds = (int) (countdownSeconds - (now - countdownStart) / 1000 - (tenths > 0 ? 1 : 2));
            if (seconds >= 0) {
                g.setColor(8459541);
                g.fillRect(rectX, rectY, outerWidth, outerHeight);
                g.setColor(14287365);
                ViewUtil.drawRect(g, rectX, rectY, outerWidth, outerHeight);
                g.setColor(16692919);
                ViewUtil.drawRect(g, rectX + 1, rectY + 1, contentWidth + 8, contentHeight + 8);
                g.reset();
                String text = CommonUtil.leftPadTo(String.valueOf(seconds), "0", 2) + ":" + CommonUtil.leftPadTo(String.valueOf(tenths), "0", 2);
                ViewUtil.drawText(g, 4, text, centerX, centerY, 18);
            }
            // Expiry is checked against the full duration. The countdown is cleared only after the
            // callback has run.
            if (now - countdownStart >= countdownSeconds * 1000) {
                if (countdownCallback != null) {
                    countdownCallback.onTimeUp();
                    countdownSeconds = 0;
                    countdownCallback = null;
                }
            }
        }
    }

    public static void requestClear() {
        clearScreen =true;
    }

    public static void stopCountdown() {
        countdownSeconds = 0;
        countdownCallback = null;
    }

    /**
     * Logs the team size and one line for each null slot in GameSave.teamRoles; no state changes.
     */
    public static void logTeamSize() {
        StringBuilder builder = new StringBuilder();
        builder.append("当前队伍人数：");
        int teamSize = GameSave.teamRoles != null ? GameSave.teamRoles.length : 0;
        builder.append(teamSize);
        Log.debugLog(builder.toString());
        for (int index = 0; GameSave.teamRoles != null && index < GameSave.teamRoles.length; index++) {
            ScriptedNpc role = GameSave.teamRoles[index];
            if (role == null) {
                Log.debugLog("数据异常，队伍中有空人物");
            }
        }
    }

    /**
     * When showOverlay is set, fills the whole screen black and flushes. It runs before
     * drawObjects in render, so drawables still appear on top.
     */
    private void drawOverlay(Graphics g) {
        if (showOverlay) {
            g.setColor(0);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.reset();
            g.flush();
        }
    }

	/**
	 * Caps damage to the dungeon target so its health does not go below targetPercent of its cap.
	 * Example: health 500, cap 1000, percent 30 gives a limit of 500 - 300 = 200, so a 350 hit
	 * becomes 200. Other enemies, or no active dungeon, get the damage unchanged.
	 */
	public static int limitDamage(Enemy enemy, int damage) {
		if(dungeonActive && targetUnit != null
			&& enemy.equals(targetUnit))
		{
			int limitAmount = enemy.health - enemy.getHealthCap() * targetPercent / 100;
			int result_dam = damage;
			if(result_dam > limitAmount)
			{
				result_dam = limitAmount;
			}
			return result_dam;
		}
		return damage;
	}

	/**
	 * Blocked if any test hits: two tile-map layers of the battle scene, the maze span test, the
	 * type-12 test, an existing sprite, or the box centre lying outside the map rectangle.
	 */
	public static boolean overlapsObstacle(float[] coords) {
		boolean verticalMove = GameScreen.instance.battleScreen.player.tileMap.collides(coords, 1);
		boolean horizontalMove = GameScreen.instance.battleScreen.player.tileMap.collides(coords, 5);
		boolean mazeObstacle = mazeMap.collidesSpan(coords, 1);
		boolean specialObstacle = mazeMap.collidesType12(0, coords);
		boolean occupiedObj = mazeMap.collidesSprite(coords);
		int centerX = (int) (coords[0] + coords[2] / 2);
		int centerY = (int) (coords[1] + coords[3] / 2);

		boolean isOutside = !ViewUtil.pointHitsRects(centerX, centerY, new int[]{0, 0, GameScreen.instance.battleScreen.player.mapWidth, GameScreen.instance.battleScreen.player.mapHeight});
		return verticalMove || horizontalMove || mazeObstacle || specialObstacle || occupiedObj || isOutside;// 超出边界
	}

	/**
	 * Removes the value from GameSave.pendingMech, then advances the world script with nextStep(0,
	 * 10).
	 */
	public static void addMoney(int amount) {
        GameSave.pendingMech = CommonUtil.removeInt(GameSave.pendingMech, amount);
        GameScreen.instance.battleScreen.world.nextStep(0, 10);
    }

    /**
     * When the item sprite exists, its id is added to pendingMech only once, the unit is appended,
     * and sprites and layers are re-sorted. The script advances with nextStep(0, 9) even when no
     * item matches.
     */
    public static void applyItem(short itemId) {
		BattleActor item= findItemById(itemId);
		if(item!=null) {
			if (!CommonUtil.containsInt(GameSave.pendingMech, itemId))
			{
				GameSave.pendingMech = CommonUtil.appendInt(GameSave.pendingMech, itemId);
			}
			UnitManager.appendUnit((ScriptedNpc) item);
			GameScreen2.mazeMap.sortSprites(GameScreen2.mazeMap.sprites);
			GameScreen2.mazeMap.sortAllLayers();
		}
		GameScreen.instance.battleScreen.world.nextStep(0, 9);
	}

	/**
	 * Key-press routing for held or repeated keys. In the main view, 12 auto-moves, 8 interacts
	 * only while Collision is busy, and the four direction codes move the player in both pad modes
	 * unless Collision is busy. Other sub-modes forward the key to their own handler.
	 */
	public void dispatchKeyPress(int keyCode) {
		if (subMode == SUBSTATE_MAIN) {
			if(keyCode == 12)
			{
				Player playerState = GameSave.playerStats;
				if(playerState != null)
				{
					playerState.autoMove();
				}
			} else if (keyCode == 8)
			{
				if(Collision.isBusy())
				{
					Collision.tryInteract(GameSave.playerStats);
				}
			} else if ((keyCode == 6
					|| keyCode == 1
					|| keyCode == 2
					|| keyCode == 5) && !Collision.isBusy())
			{
				if(MapController.state == MapController.frameCount)
				{
					GameSave.playerStats.moveInDirection(keyCode);
				}else if(MapController.state == MapController.activeMode)
				{
					GameSave.playerStats.moveInDirection(keyCode);
				}
			}
		}else if(subMode == 5)
		{
			QteBattle.onPress(keyCode);
		}else if(subMode == 1)
		{
			subScreen.canUseSkill(keyCode);
		}else if(subMode == 3 && MapController.paused)
		{
			MechController.onKeyPress(keyCode);
		}

	}

	// 返回true表示按键已被处理
	public boolean consumeKey(int keyCode) {
		// Main-view keys act on game state but fall through to return false; only a sub-panel's
		// own handler or a dismissed team list makes this return true.
		if (subMode == SUBSTATE_MAIN) {
			if (keyCode == KeyCodes.keyMenu) {
				if (GameSave.openSysUi && System.currentTimeMillis() - lastActionTime > 500) {
					openScreenById(5);
				}
			} else if (keyCode == 49) {
				if (GameSave.openMapUi) {
					GameSave.allowShowRadar ^= true;
				}
			} else if (keyCode == 10) {
				// Key 10 tries actions in priority order and stops at the first that applies:
				// close an open collision, dispatch mechanism events, interact, start a pending
				// world event (only outside dungeon, round and leave), open the save menu, or
				// fire.
				if (GameSave.openBossUi && !QteBattle.findQteTarget(GameSave.playerStats.getCurrentId())) {
					if (Collision.isOpen()) {
						Collision.close();
					} else if (MechController.dispatchEvents(new Actor[]{GameSave.playerStats})) {
						GameSave.playerStats.setAnimState(0);
					} else if (!Collision.tryInteract(GameSave.playerStats)) {
						if (world.hasPending && !dungeonActive && !roundActive && !leaveActive) {
							world.startEvent(world.pendingEvent);
							GameSave.playerStats.setAnimState(0);
						} else if (player.playerStats != null) {
							player.openSaveMenu();
							GameSave.playerStats.setAnimState(0);
						} else if (GameSave.openWeaponUi) {
							GameSave.playerStats.fireWeapon();
						}
					}
				}
			} else if (keyCode == 11) {
				// Key 11 first dismisses whichever overlay is open, in this order. Revive runs
				// only when no overlay is shown and the weapon UI is open.
				if (showPlayerRanking) {
					showPlayerRanking = false;
				} else if (showKillRanking) {
					showKillRanking = false;
				} else if (showPurchaseNote) {
					showPurchaseNote = false;
				} else if (showHelp) {
					showHelp = false;
				} else if (GameSave.openWeaponUi) {
					player.startRevive();
				}
			} else if (keyCode == 55 && GameSave.openShortcutUi) {
				// Uses the player's shortcut item only when at least one is owned; otherwise a
				// message is shown instead.
				int num = ItemManager.getItemCount(GameSave.playerStats.getShortcutItemNum());
				if (num > 0) {
					String name = ItemManager.useConsumable(GameSave.playerStats.getShortcutItemNum(), false);
					player.addMessage(name, 0, 1);
				} else {
					player.addMessage("No medicine!", 0, 1);
				}
			}
		} else if (subMode == 1) {
			if (subScreen != null) {
				if (subScreen.canMove(keyCode)) {
					return true;
				}
			} else {
				// A sub-mode 1 with no sub-screen falls back to the main view.
				subMode = SUBSTATE_MAIN;
			}
		} else if (subMode == 3) {
			if (!MapController.paused) {
				MechController.onKeyPress(keyCode);
			}
		} else if (subMode == 4) {
			player.onKeyAction(keyCode);
		} else if (subMode == 2) {
			BlackScreen.update(keyCode);
		} else if (subMode == 7) {
			InventoryScreen.handleKey(keyCode);
		} else if (subMode == 8) {
			DriveScreen.forwardKey(keyCode);
		} else if (subMode == 9) {
			RankingScreen.handleKey(keyCode);
		} else if (subMode == 10) {
			RankingMapScreen.dispatchKey(keyCode);
		} else if (subMode == 11) {
			AimScene.getInstance().onKey(keyCode);
		} else if (subMode == 13) {
			if (notePanel.canMove(keyCode)) return true;
		} else if (subMode == 12) {
			if (storePanel.canMove(keyCode)) return true;
		} else if (subMode == 14) {
			if (rewardPanel.canMove(keyCode)) return true;
		}
		// After sub-mode handling, any key closes an open team list and counts as handled.
		if (showTeamList) {
			showTeamList = false;
			return true;
		}
		return false;
	}

	/**
	 * Remembers the current sub-mode for resetPlayerState. Calling this while already in sub-mode
	 * 1 records 1 as the previous mode.
	 */
	public void setSubScreen(BasePanel screen) {
		subScreen = screen;
		previousMode = subMode;
		subMode = 1;
	}

	/**
	 * Always returns to the main view, not previousMode, and closes any chat bubble.
	 */
	public void closeSubScreen() {
		subMode = SUBSTATE_MAIN;
		ChatBubble.getInstance().close();
	}

	public void returnToField() {
		GameScreen.ready = false;
		subMode = SUBSTATE_MAIN;
	}

	/**
	 * Always returns true, so taps are treated as consumed whatever the state. A showing chat
	 * bubble takes the tap first.
	 */
	public boolean onTap(int x, int y) {
		if (state == STATE_FIELD) {
			if (ChatBubble.isShowing()) {
				ChatBubble.getInstance().onTap(x, y);
				return true;
			}
			if (canInteract()) {
				if (subMode == 1) {
					if (showTeamList) {
						showTeamList = false;
					} else {
						subScreen.canMoveTo(x, y);
					}
				} else if (subMode == 8) {
					DriveScreen.pointerUp(x, y);
				} else if (subMode == SUBSTATE_MAIN) {
					// 队员面板中未点中按钮时关闭面板
					if (showTeamList && !handleTeamClick(x, y)) {
						showTeamList = false;
					}
				} else if (subMode == 13) {
					notePanel.canMoveTo(x, y);
					return true;
				} else if (subMode == 12) {
					storePanel.canMoveTo(x, y);
					return true;
				} else if (subMode == 14) {
					rewardPanel.canMoveTo(x, y);
				}
			}
		}
		return true;
	}

	/**
	 * Move events are ignored while the back button is hit, while any overlay or the team list is
	 * open, or when the touch controls used the move. In the main view, dragging re-targets the
	 * sprite under the finger.
	 */
	public void handleTouchMove(int pointId, int x, int y) {
		if (!GameScreen.instance.isBackButtonHit(x, y) && !showPlayerRanking && !showKillRanking && !showTeamList
				&& !showPurchaseNote && !showHelp && !touchControls.handleMove(pointId, x, y) && state == STATE_FIELD) {
			if (ChatBubble.isShowing()) {
				ChatBubble.getInstance().onMove(x, y);
				return;
			}
			if (subMode == 4) {
				player.onDrag(pointId, x, y);
			} else if (subMode == 1) {
				subScreen.checkHit(pointId, x, y);
			} else if (subMode == 8) {
				DriveScreen.pointerDown(x, y);
			} else if (subMode == 7) {
				InventoryScreen.handleMove(x, y);
			} else if (subMode == SUBSTATE_MAIN) {
				Actor target = mazeMap.findSpriteAt(x, y);
				GameSave.playerStats.setTarget(target);
			} else if (subMode == 11) {
				AimScene.getInstance().isMenuHit(pointId, x, y);
			}
		}
	}

	/**
	 * Order matters: chat bubble, then the sub-mode handlers (only when interaction is allowed),
	 * then open overlays swallow the press, then the touch controls, and finally main-view target
	 * selection. Without the overlay checks a press would also retarget behind the panel.
	 */
	public boolean handleTouchDown(int pointId, int x, int y) {
		if (state == STATE_FIELD) {
			if (ChatBubble.isShowing()) {
				ChatBubble.getInstance().onPress(x, y);
				return true;
			}
			if (canInteract()) {
				if (subMode != SUBSTATE_MAIN && subMode != 4) {
					if (subMode == 3) {
						MechController.setPendingTouch(x, y);
					} else if (subMode == 2) {
						BlackScreen.onTap(x, y);
					} else if (subMode == 1) {
						if (subScreen.checkCollision(pointId, x, y)) {
							return true;
						}
					} else if (subMode == 9) {
						RankingScreen.handlePointer(x, y);
					} else if (subMode == 10) {
						RankingMapScreen.dispatchPointer(x, y);
					} else if (subMode == 5) {
						QteBattle.onTick(x, y);
					} else if (subMode == 7) {
						InventoryScreen.handlePress(x, y);
					}
				} else if (player.checkHit(pointId, x, y)) {
					return true;
				}
			}
		}
		if (state == STATE_FIELD && showTeamList) {
			return true;
		}
		if (state == STATE_FIELD &&
				subMode == SUBSTATE_MAIN &&
				showPlayerRanking) {
			return true;
		}
		if (state == STATE_FIELD &&
				subMode == SUBSTATE_MAIN &&
				showKillRanking ) {
			return true;
		}
		if (state == STATE_FIELD &&
				subMode == SUBSTATE_MAIN &&
				showPurchaseNote) {
			return true;
		}
		if (touchControls.handlePress(pointId, x, y)) {
			return true;
		}

		// 按下时选中点击处的目标
		if (state == STATE_FIELD && subMode == SUBSTATE_MAIN) {
			Actor target = mazeMap.findSpriteAt(x, y);
			GameSave.playerStats.setTarget(target);
		}
		return false;
	}

	/**
	 * Ranking and purchase overlays close on release and swallow it. The help overlay swallows the
	 * release but stays open. The touch controls receive the release last, only if no earlier
	 * branch returned.
	 */
	public boolean handleTouchUp(int pointId, int x, int y) {
		if (state == STATE_FIELD) {
			if (ChatBubble.isShowing()) {
				ChatBubble.getInstance().onRelease(x, y);
			}
			if (subMode == SUBSTATE_MAIN) {
				if (showPlayerRanking) {
					showPlayerRanking = false;
					return true;
				}
				if (showKillRanking) {
					showKillRanking = false;
					return true;
				}
				if (showPurchaseNote) {
					showPurchaseNote = false;
					return true;
				}
				if (showHelp) {
					return true;
				}
				if (player.checkRange(pointId, x, y)) {
					return true;
				}
			} else if (subMode == 4) {
				if (player.checkRange(pointId, x, y)) {
					return true;
				}
			} else if (subMode == 1) {
				if (subScreen.checkRange(pointId, x, y)) {
					return true;
				}
			} else if (subMode == 3) {
				MechController.clearPendingTouch(x, y);
			} else if (subMode == 7) {
				if (InventoryScreen.handleRelease(x, y)) {
					return true;
				}
			} else if (subMode == 11) {
				if (AimScene.getInstance().isMenuTouched(pointId, x, y)) {
					return true;
				}
			}
		}
		if (touchControls.handleUp(pointId, x, y)) {
			return true;
		}
		return false;
	}

    @Override
    public void onButtonDown(MapObject object) {
        // Maps the pad's left part or left stick to 2, the outer part or right stick to 5, bottom
        // to 1 and top to 6. The four buttons send 8, 10, 12 and 11.
        if(object.equals(directionPad.getLeftPart()) || object.equals(leftStick)){
            GameScreen.instance.onKeyDown(2);
        }else if (object.equals(directionPad.getOuterPart()) || object.equals(rightStick)){
            GameScreen.instance.onKeyDown(5);
        }else if (object.equals(directionPad.getBottomPart())){
            GameScreen.instance.onKeyDown(1);
        } else if (object.equals(directionPad.getTopPart())){
            GameScreen.instance.onKeyDown(6);
        } else if (object.equals(fireButton)){
            //发射子弹
            GameScreen.instance.onKeyDown(8);
        } else if (object.equals(searchButton)){
            GameScreen.instance.onKeyDown(10);
        }else if (object.equals(reloadButton)){
        	GameScreen.instance.onKeyDown(12);
        }else if (object.equals(changeWeaponButton)){
        	GameScreen.instance.onKeyDown(11);
        }
    }

    @Override
    public void onButtonHold(MapObject object) {
    	 // Holding repeats onKeyPressed only for the direction parts; holding fire or any other
    	 // object sends nothing.
    	 if(object.equals(directionPad.getLeftPart()) || object.equals(leftStick)){
            GameScreen.instance.onKeyPressed(2);
        }else if (object.equals(directionPad.getOuterPart()) || object.equals(rightStick)){
            GameScreen.instance.onKeyPressed(5);
        }else if (object.equals(directionPad.getBottomPart())){
    	 	GameScreen.instance.onKeyPressed(1);
        } else if (object.equals(directionPad.getTopPart())){
            GameScreen.instance.onKeyPressed(6);
        } else if (object.equals(fireButton)){
            return;
        } else {
        	object.equals(searchButton);
        }
    }

    @Override
    public void onButtonUp(MapObject object) {
        // Releasing a direction part unpauses MapController before sending the key, so the pad
        // stick follows the touch again. The weapon-change key is sent on release only in modes 1
        // and 2.
        if(object.equals(directionPad.getLeftPart()) || object.equals(leftStick)){
            MapController.paused = false;
            GameScreen.instance.onKeyPressed(2);
        }else if (object.equals(directionPad.getOuterPart()) || object.equals(rightStick)){
            MapController.paused = false;
            GameScreen.instance.onKeyPressed(5);
        }else if (object.equals(directionPad.getBottomPart())){
            MapController.paused = false;
            GameScreen.instance.onKeyPressed(1);
        } else if (object.equals(directionPad.getTopPart())){
            MapController.paused = false;
            GameScreen.instance.onKeyPressed(6);
        } else if (object.equals(fireButton)){
            //发射子弹
            GameScreen.instance.onKeyPressed(8);
        } else if (object.equals(searchButton)){
            GameScreen.instance.onKeyPressed(10);
        }else if (object.equals(reloadButton)){
            GameScreen.instance.onKeyPressed(12);
        }else if (object.equals(changeWeaponButton)){
        	byte mode = GameSave.currentMode;
        	if(mode == 1 || mode == 2)
			{
				GameScreen.instance.onKeyPressed(11);
			}
        } else {
            object.equals(rollButton);
        }
    }



    @Override
    public void onButtonTap(MapObject object) {
        if(object.equals(directionPad.getLeftPart()) || object.equals(leftStick)){
            GameScreen.instance.onKeyDown(2);
        }else if (object.equals(directionPad.getOuterPart()) || object.equals(rightStick)){
            GameScreen.instance.onKeyDown(5);
        }else if (object.equals(directionPad.getBottomPart())){
            GameScreen.instance.onKeyDown(1);
        } else if (object.equals(directionPad.getTopPart())){
            GameScreen.instance.onKeyDown(6);
        } else if (object.equals(fireButton)){
            GameScreen.instance.onKeyDown(8);
        } else if (object.equals(searchButton)){
            GameScreen.instance.onKeyDown(10);
        }else if (object.equals(reloadButton)){
        	GameScreen.instance.onKeyDown(12);
        }else if (object.equals(changeWeaponButton)){
        	//更换武器
        	GameScreen.instance.onKeyDown(11);
        }
    }

    /**
     * Teardown is posted to the main thread and runs only while a battle screen exists. It resets
     * game and save state, releases cached scenes and images, drops the maze map and battle
     * screen, and stops all music and sounds.
     */
    public static void leaveGame() {
        if (GameScreen.instance.battleScreen != null) {
            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BattleScene.reset();
                    GameSave.resetAllState();
                    // Out of the story level: the multiplayer messages stop (the room was left, PopupDialog).
                    GameServerClient.inGame = false;
                    GameState2.firstStage = false;
                    GameState2.soundEnabled = true;
                    ViewUtil.clearCache();
                    DriveScreen.releaseGame();
                    AimScene.clearInstance();
                    SurviveGame.clearInstance();
                    GameScreen2.mazeMap = null;
                    GameScreen.instance.battleScreen = null;
                    MapController.objectsEnabled = true;
                    KillRecords.records = null;
                    GameState.resetState();
                    MusicManager.stopAll();
                    SoundRegistry.stopAll();
                }
            });
        }
    }

    /**
     * state stays 0 until execute sets the loading stage.
     */
    public BattleScene player;
    public TransitionEffect loadingScreen;
    public byte state;
    
    /**
     * Fixed board sizes, centred on screen by the drawing methods; rowSpacing is the vertical step
     * between table rows.
     */
    int rankBoardWidth = 365;
    int rankBoardHeight = 280;
    int rowSpacing = 22;
    
    
    int killBoardWidth = 365;
    int killBoardHeight = 280;
    
    
    /**
     * Taken from Screen.width when the object is built.
     */
    int teamBoardWidth = Screen.width - 30;
    int teamBoardHeight = 280;
    
    public byte renderState;
    public boolean showTeamList;
    private boolean teamEditable;
    boolean showPlayerRanking;
    boolean showPurchaseNote;
    // 玩家数据排行
    JsonArray playerRanking;
    boolean showHelp;
    short buttonX = (short) (Screen.width - (90));
    short buttonY = (short) (Screen.height - (90));
    short buttonSpacing = (short) (52);
    /**
     * Recomputes drawTeamPanel's editable layout: with 7 columns, columnWidth divides by 6.
     * Example: Screen.width 800 gives boardWidth 770, boardX 15, actionX 95 and columnWidth (785 -
     * 35 - 95) / 6 = 109. The action text is centred at actionX + 654 on each row, and the hit box
     * is the text width by font height plus 8.
     */
    private boolean handleTeamClick(int x, int y) {
        if (!teamEditable) {
            return false;
        }
        int boardWidth = teamBoardWidth;
        int boardHeight = teamBoardHeight;
        int boardX = (Screen.width - boardWidth) / 2;
        int boardY = (Screen.height - boardHeight) / 2;
        int actionX = boardX + 80;
        int columnWidth = (boardX + boardWidth - 35 - actionX) / 6;
        int rowIndex = 0;
        if (WeaponManager.entries != null) {

            // Iterates the same map as drawTeamPanel, so row i here matches row i on screen as
            // long as the map is unchanged between drawing and tapping.
            for (Integer key : WeaponManager.entries.keySet()) {
				ProgressTimer progress = WeaponManager.entries.get(key);
                int weaponId = progress.x;
                String name = RoleRepository.getRole(weaponId).name;
                int state = progress.state;
                if (WeaponManager.hasUnit(weaponId)) {
                    String leaveTip = LangText.localize("离开队伍");
                    int textWidth = CommonUtil.textWidth(leaveTip);
                    int textTop = boardY + 47 + (rowIndex + 1) * rowSpacing - CommonUtil.getMode() / 2 - 4;
                    int boxHeight = CommonUtil.getMode() + 8;
                    if (CommonUtil.rectOverlaps(x, y, 1, 1, actionX + columnWidth * 6 - textWidth / 2, textTop, textWidth, boxHeight)) {
                        WeaponManager.unplaceUnit(weaponId);
                        PathManager.requestTarget(name + " " + LangText.localize("离开了队伍"));
                        return true;
                    }
                } else if (state != ProgressTimer.RUNNING) {
                    String tip2 = LangText.localize("加入队伍");
                    int textwidth2 = CommonUtil.textWidth(tip2);
                    int texttop2 = boardY + 47 + (rowIndex + 1) * rowSpacing - CommonUtil.getMode() / 2 - 4;
                    int boxHeight2 = CommonUtil.getMode() + 8;
                    if (CommonUtil.rectOverlaps(x, y, 1, 1, actionX + columnWidth * 6 - textwidth2 / 2, texttop2, textwidth2, boxHeight2)) {
                        // Joining is refused with a message once the active count reaches the slot
                        // limit; the click is still reported as handled.
                        if (WeaponManager.countActiveUnits() < WeaponManager.getMaxSlots()) {
                            WeaponManager.deployWeapon(weaponId);
                            PathManager.requestTarget(name + " " + LangText.localize("加入了队伍"));
                        } else
                        {
                            PathManager.requestTarget(LangText.localize("队员数超过了上限"));
                        }
                        return true;
                    }
                }
                rowIndex++;
            }
        }
        return false;
    }

    /**
     * Sets whether the team list is shown and whether its join/leave column is drawn and
     * clickable.
     */
    public void setTeamFlags(boolean showList, boolean editable) {
        teamEditable = editable;
        showTeamList = showList;
    }
    
    /**
     * Does nothing when the value is unchanged. Otherwise it empties the controller, then
     * registers the pad and four buttons for 1 or 2, or the two side sticks for 3; any other value
     * leaves no controls.
     */
    public void setRenderState(byte value) {
		if (renderState != value) {
			renderState = value;
			touchControls.setGround(null);

            touchControls.clearObjects();
            if (value == 1 || value == 2) {
            	touchControls.setGround(directionPad);
                touchControls.addObject(fireButton);
                touchControls.addObject(reloadButton);
                touchControls.addObject(changeWeaponButton);
                touchControls.addObject(searchButton);
            } else if (value == 3) {
                touchControls.addObject(leftStick);
                touchControls.addObject(rightStick);
            }
        }
    }
    
    /**
     * Shared by the three board drawers, each of which sets it to a 2-px stroke before use.
     */
    Paint strokePaint;
	private static final String LEAVE_LABEL = "离开队伍";
	private static final String JOIN_LABEL = "加入队伍";

	
	private CanvasImage pointDirSprite;
	private CanvasImage pointDirRingSprite;

	private CanvasImage pointDir2aSprite;

	private CanvasImage pointDir2cSprite;

	private CanvasImage pointDir2bSprite;

	private CanvasImage pointDir2dSprite;

	private CanvasImage pointDir3aSprite;

	private CanvasImage pointDir3bSprite;

	
	private CanvasImage stickLightSprite;//摇杆选中的
	private CanvasImage stickDarkSprite;//摇杆未选中的
	private CanvasImage fireLightSprite;
	private CanvasImage fireDarkSprite;
	private CanvasImage reloadLightSprite;
	private CanvasImage reloadDarkSprite;
	
	private CanvasImage searchLightSprite;
	private CanvasImage searchDarkSprite;
	private CanvasImage rollLightSprite;
	private CanvasImage rollDarkSprite;

	private CanvasImage changeWeaponLightSprite;//切换武器
	private CanvasImage changeWeaponDarkSprite;//切换武器

	
	
    public MapController touchControls;
    public Sector directionPad;
    public ImageButton fireButton;
    public ImageButton searchButton;
    public ImageButton reloadButton;
    public ImageButton changeWeaponButton;
    public ImageButton rollButton;
    public ImageButton leftStick;
    public ImageButton rightStick;
    
    public Actor[] drawables;
    
    private CanvasImage payUnlockSprite;
    /**
     * Draws the unlock image centred, with the player id and GameConfig.buyTips below it.
     */
    public void drawPurchaseNote(Graphics g) {
    	
    	g.drawImage(payUnlockSprite, Screen.width / 2, Screen.height / 2, 18);
       g.setColor(0xBFBCBC);
		g.drawString("购买时备注上自己的ID:" + GameState.playerId, Screen.width / 2, Screen.height / 2 + 92, 18);
       
		g.drawString(GameConfig.buyTips, Screen.width / 2, Screen.height / 2 + 108, 18);
     
       g.reset();
	}
    
    
    /**
     * Draws the registered actors in insertion order, skipping slots nulled by removeDrawable.
     */
    public void drawObjects(Graphics g) {
    	
    	if(drawables != null)
    	{
    		for (int i = 0; i < drawables.length; i++) {
    			Actor actor = drawables[i];
    			if(actor != null)
    			{
        			actor.draw(g);
    			}
			}
    		
    	}
    	
    }

    /**
     * Once false it never returns to true, and render shows only cheatMessage from then on.
     */
    public boolean cheatClean = true;
    /**
     * The full checkCheats pass runs at most every 10 s and is re-armed only when it passes.
     */
    long lastCheatCheck = 0;
    public String cheatMessage = "";
    /**
     * Saved by open*Panel and restored by the resume methods; shared across all three panels.
     */
    byte savedMode = 0;
    boolean savedRefresh;
    /**
     * Selects the field panel: 0 main, 1 sub-screen, 2 black screen, 3 mechanism lock, 4 overlay,
     * 5 QTE, 7 inventory, 8 drive, 9 and 10 rankings, 11 aim, 12 to 14 panels.
     */
    public byte subMode;
    public ScriptRunner world;
    public BasePanel subScreen;
    public byte previousMode;
    public boolean showOverlay;

    /**
     * Allocated with five entries on the first main-view frame.
     */
    long[] timestamps;

    ShopDialog notePanel;
    ItemMenu storePanel;
    TradeMenu rewardPanel;

    /**
     * Runs the value checks only in the field stage, and only when enabled. A failed pass replaces
     * the whole frame with the message and the player id, and triggers one ban report.
     */
    public void render(Graphics g) {
        CommonUtil.useFontC();
        g.setColorArgb(255, 255, 255, 255);
        if (Cheats.cheatCheckEnabled && state == STATE_FIELD) {
            if (!cheatClean) {
                g.setColor(0xFF0000);
                g.drawString(cheatMessage, Screen.width / 2, Screen.height / 2, 18);
                g.setColor(0xFFFFFF);
                g.drawString("ID:" + GameState.playerId, Screen.width - 5, Screen.height - 5 - 13, 36);
                MainMenu.drawVersion(g);
                if (!cheatReported) // 避免重复提交
                {
                    NetworkClient.sendBan(cheatMessage);
                    cheatReported = true;
                }
                g.reset();
                return;
            }
            if (GameSave.currentStats != null) {
                if (System.currentTimeMillis() - lastCheatCheck > 10000L) {
                    if (!checkCheats(g)) {
                        cheatClean = false;
                        return;
                    }
                    lastCheatCheck = System.currentTimeMillis();
                }
                if (GameSave.playerStats != null) {
                    // Per-frame checks compare live HP and MP with values recorded elsewhere. For
                    // example, while healWaiting with lastGain 80, an HP of 80 or more fails.
                    if (GameSave.healWaiting && GameSave.lastGain > 0 && GameSave.currentStats[1] >= GameSave.lastGain) {
                        cheatMessage = "HP " + GameSave.currentStats[1] + ">before " + GameSave.lastGain + " is cheat,your account will be baned.";
                        cheatClean = false;
                    }
                    if (GameSave.moneyDepleted && GameSave.lastLoss > 0 && GameSave.currentStats[3] >= GameSave.lastLoss) {
                        cheatMessage = "MP " + GameSave.currentStats[3] + ">before " + GameSave.lastLoss + " is cheat,your account will be baned.";
                        cheatClean = false;
                    }
                    Weapon weapon = GameSave.playerStats.getWeapon();
                    if (weapon != null) {
                        // Any weapon whose attack type is not 1 is treated as a gun and must still
                        // have ammo. Level and experience must keep the ten-to-one ratio, for
                        // example level 3 with experience 30.
                        if (weapon.attackType != 1) {
                            GunWeapon gun = (GunWeapon) weapon;
                            if (!gun.hasAmmoLeft()) {
                                cheatMessage = "Bullet amount " + gun.ammoAmount + " is abnormal,your account will be baned.";
                                cheatClean = false;
                            }
                        }
                        if (weapon.level * 10 != weapon.experience) {
                            cheatMessage = "Weapon " + weapon.typeId + " level " + weapon.level + " is cheat,your account will be baned.";
                            cheatClean = false;
                        }
                    }
                }
            }
        }
        // Draws nothing during loading; touch input is simply kept off.
        if (state == STATE_LOADING) {
            // 禁用触控
            Screen.setTouchEnabled(false);
        } else if (state == STATE_SCENE_TRANSITION) {
            Screen.setTouchEnabled(false);
            player.updateAll();
            player.render(g);
            loadingScreen.render(g);
            // When the transition finishes, mode 3 games open straight into the drive sub-mode;
            // all others open in the main view. lastActionTime starts the menu-key delay.
            if (loadingScreen.isIdle()) {
                state = STATE_FIELD;
                if (GameSave.currentMode == 3) {
                    subMode = 8;
                } else {
                    subMode = SUBSTATE_MAIN;
                }
                lastActionTime = System.currentTimeMillis();
            }

        } else if (state == STATE_FIELD) {
            // Main view renders before updating, while the other sub-modes update first. Overlays
            // are drawn after the touch controls so they appear on top.
            if(subMode == SUBSTATE_MAIN)
            {
                if(timestamps == null)
                {
                    timestamps = new long[5];
                }
                Screen.setTouchEnabled(true);
                player.render(g);
                player.updateAll();
                world.updateEvents();
                GameSave.playerStats.handleInput();
                // 绘制触屏操作系统
                touchControls.render(g);

                if(showPlayerRanking) {
                    drawPlayerRanking(g);
                }
                if(showKillRanking) {
                    drawKillRanking(g);
                }
                if (showPurchaseNote)
                {
                    drawPurchaseNote(g);
                }
                // 帮助文档
				if (showHelp)
				{
					HelpOverlay.render(g);
				}
            }else if(subMode == 1)
            {
                if(subScreen != null)
                {
                    Screen.setTouchEnabled(false);
                    world.updateEvents();
                    subScreen.render(g);
                    // 绘制触屏操作系统
                    touchControls.render(g);
                }else {
                    // A sub-mode 1 with no sub-screen falls back to the main view on the next
                    // frame.
                    subMode = SUBSTATE_MAIN;
                }
            }else if(subMode == 4)
            {
            	Screen.setTouchEnabled(false);
                player.updateAll();
                world.updateEvents();
                player.renderOverlay(g);
            }else if(subMode == 2)
            {
            	Screen.setTouchEnabled(false);
                if (BlackScreen.isActive()) {
					player.updateAll();
					world.updateEvents();
				}
                player.render(g);
                BlackScreen.drawActive(g);
            }else if(subMode == 3)
            {
            	Screen.setTouchEnabled(false);
                player.updateAll();
                world.updateEvents();
            	player.render(g);
            	MechController.paintLockScreen(g);
            }else if(subMode == 5)
            {
            	player.render(g);
            	QteBattle.drawStatic(g);
            }else if(subMode == 7)
            {
            	Screen.setTouchEnabled(false);
                player.updateAll();
                world.updateEvents();
            	player.render(g);
            	InventoryScreen.render(g);
            }
            else if (subMode == 8) {
				Screen.setTouchEnabled(true);
				DriveScreen.renderStatic(g);
            	 // 绘制触屏操作系统
                touchControls.render(g); 
			}
            else if (subMode == 9) {
				Screen.setTouchEnabled(false);
				RankingScreen.renderFrame(g);
			}
            else if (subMode == 10) {
				Screen.setTouchEnabled(false);
				RankingMapScreen.renderFrame(g);
            }else if (subMode == 11) {
            	Screen.setTouchEnabled(true);
            	AimScene.getInstance().paint(g);
            	//绘制控件
                 touchControls.render(g);
			}else if (subMode == 13) {
				if (notePanel != null) {
					notePanel.render(g);
				}
			}else if (subMode == 12) {
				if (storePanel != null) {
					storePanel.render(g);
				}
			}else if (subMode == 14) {
				if (rewardPanel != null) {
					rewardPanel.render(g);
				}
			}
			// Layers common to all sub-modes are drawn in this order: team panel, countdown, chat
			// bubble, overlay, then drawables.
			if (showTeamList) {
				drawTeamPanel(g);
			}
			drawCountdown(g);
            if(ChatBubble.isShowing())
            {
                ChatBubble.renderCurrent(g);
            }
            Countdown.tick();
            drawOverlay(g);
            drawObjects(g);
        }
        // Runs after every stage, so a pending clear covers whatever the frame drew. Layers are
        // re-sorted at the end of each frame.
        clearBackground(g);
		if (mazeMap != null)
		{
			mazeMap.sortAllLayers();
		}
    }
    /**
     * Four columns split the inner width into thirds. With width 365 each third is (365 - 80) / 3
     * = 95, so the columns sit at +40, +135, +230 and +325 from boardX. Row i sits at boardY + 47
     * + 22 x (i + 1). Empty names fall back to player_id, and the repeat count is shown plus one,
     * with "hard" when hard is 1.
     */
    private void drawPlayerRanking(Graphics g) {
    	CommonUtil.useFontC();
    	g.setRange(0, 200);
    	int boardWidth = rankBoardWidth;
    	int boardHeight = rankBoardHeight;
        int boardX = (Screen.width - boardWidth) / 2;
        int boardY = (Screen.height - boardHeight) / 2;
        g.fillRect(boardX, boardY, boardWidth, boardHeight);
    	strokePaint.setLayer(-1);
		strokePaint.setLineWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(false);
        g.drawRect(boardX, boardY, rankBoardWidth, rankBoardHeight, strokePaint);
        int rankX = boardX + 40;
        int columnWidth = (boardX + boardWidth - 40 - rankX) / 3;
        int playerX = rankX + columnWidth;
		int rankPassingX = rankX + columnWidth * 2;
		int passingX = rankX + columnWidth * 3;
		// 标题
        CommonUtil.drawShadowText(g, LangText.localize("地下洞穴挑战排行"), (Screen.width / 2), boardY + 15, 0xFFFFFF, 0, 10);
        CommonUtil.drawShadowText(g, LangText.localize("排名"), rankX, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize("玩家"), playerX, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize("周目"), rankPassingX, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize("洞穴层数"), passingX, boardY + 47, 0xFFFF00, 0, 18);
		for (int i = 0; playerRanking != null && i < playerRanking.size(); i++)
		{
			JsonObject item = (JsonObject) playerRanking.get(i);
			int rank = item.getInt("player_id");
			String name = item.getString("player_name");
			int clubs = item.getInt("repeat_count");
			int paper_cnt = item.getInt("maze_max_level");
			int hard = item.getInt("hard");
			if (CommonUtil.isNullOrEmpty(name))
			{
				name = String.valueOf(rank);
			}
			CommonUtil.drawShadowText(g, String.valueOf(i + 1), rankX, boardY + 47 + rowSpacing * (i + 1), 0xFFFFFF, 0, 18);
			CommonUtil.drawShadowText(g, name, playerX, boardY + 47 + rowSpacing * (i + 1), 0xFFFFFF, 0, 18);
			CommonUtil.drawShadowText(g, (clubs+1) + " " + (hard == 1 ? "hard" : ""), rankPassingX, boardY + 47 + rowSpacing * (i + 1), 0xFFFFFF, 0, 18);
			CommonUtil.drawShadowText(g, String.valueOf(paper_cnt), passingX, boardY + 47 + rowSpacing * (i + 1), 0xFFFFFF, 0, 18);
		}

    }

	/**
	 * Uses the same thirds as drawPlayerRanking. A club tag in brackets prefixes the name when
	 * gangs is positive and gangs_name is non-empty; an empty name falls back to player_id.
	 */
	private void drawKillRanking(Graphics g) {
		CommonUtil.useFontC();
		g.setRange(0, 200);
		int boardWidth = killBoardWidth;
    	int boardHeight = killBoardHeight;
        int boardX = (Screen.width - boardWidth) / 2;
        int boardY = (Screen.height - boardHeight) / 2;
        g.fillRect(boardX, boardY, boardWidth, boardHeight);
    	strokePaint.setLayer(-1);
		strokePaint.setLineWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(false);
        g.drawRect(boardX, boardY, killBoardWidth, killBoardHeight, strokePaint);
		int column0X = boardX + 40;
		int rankX = boardX + 40;
        int playerX = rankX + (boardX + boardWidth - 40 - rankX) / 3;
		int width = ((boardX + boardWidth - 40) - column0X)/3;
		int killX = playerX + width ;
		int deadX = playerX +width*2 ;
		// 标题
		CommonUtil.drawShadowText(g, LangText.localize("玩家对战排行"), (Screen.width / 2), boardY + 15, 0xFFFFFF, 0, 10);
		CommonUtil.drawShadowText(g, LangText.localize("排名"), rankX, boardY + 47, 0xFFFF00, 0, 18);
		CommonUtil.drawShadowText(g, LangText.localize("玩家"), playerX, boardY + 47, 0xFFFF00, 0, 18);
		CommonUtil.drawShadowText(g, LangText.localize("击杀数"), killX, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize("被杀数"), deadX, boardY + 47, 0xFFFF00, 0, 18);

		for (int i = 0; killRanking != null && i < killRanking.size(); i++)
		{
			JsonObject item = (JsonObject) killRanking.get(i);
			int rank = item.getInt("player_id");
			String name = item.getString("player_name");
			int killCount = item.getInt("kill_count");
			int beKillCount = item.getInt("bekill_count");
			int clubId =  item.getInt("gangs");
			String clubName =  item.getString("gangs_name");

			StringBuffer namesb=new StringBuffer();
			if(clubId>0 && !CommonUtil.isNullOrEmpty(clubName)){
				namesb.append("[" + clubName + "]");
			}
			if (!CommonUtil.isNullOrEmpty(name))
			{
				namesb.append(name);
			}
			else
			{
				namesb.append(rank);
			}
			CommonUtil.drawShadowText(g, String.valueOf(i + 1), rankX, boardY + 47 + rowSpacing * (i + 1), 0xFFFFFF, 0, 18);
			CommonUtil.drawShadowText(g, namesb.toString(), playerX, boardY + 47 + rowSpacing * (i + 1), 0xFFFFFF, 0, 18);
			CommonUtil.drawShadowText(g, String.valueOf(killCount), killX, boardY + 47 + rowSpacing * (i + 1), 0xFFFFFF, 0, 18);
			CommonUtil.drawShadowText(g, String.valueOf(beKillCount), deadX, boardY + 47 + rowSpacing * (i + 1), 0xFFFFFF, 0, 18);
		}

	}

	/**
	 * The timer sits in the top-right corner, 5 px from both edges, and uses the same seconds and
	 * hundredths math as drawCountdown.
	 */
	public static void drawRoundTimer(Graphics g) {
        if (roundSeconds > 0) {
            long now = System.currentTimeMillis();
            int contentWidth = ViewUtil.ele2Spacing * 5;
            int contentHeight = ViewUtil.ele2Offset;
            int outerWidth = contentWidth + 10;
            int outerHeight = contentHeight + 10;
            int centerX = Screen.width - outerWidth / 2 - 5;
            int centerY = outerHeight / 2 + 5;
            int rectX = centerX - outerWidth / 2;
            int rectY = centerY - outerHeight / 2;
            // Example: roundSeconds 30 with 12 450 ms elapsed gives millis 550, tenths 55 and
            // seconds 30 - 12 - 1 = 17, so "17:55" is shown.
            int millis = (int) (1000 - (now - roundStartTime) % 1000);
            int tenths = millis / 10;
            int seconds = (int) (roundSeconds - (now - roundStartTime) / 1000 - (tenths > 0 ? 1 : 2));
            if (seconds >= 0) {
                g.setColor(8459541);
                g.fillRect(rectX, rectY, outerWidth, outerHeight);
                g.setColor(14287365);
                ViewUtil.drawRect(g, rectX, rectY, outerWidth, outerHeight);
                g.setColor(16692919);
                ViewUtil.drawRect(g, rectX + 1, rectY + 1, contentWidth + 8, contentHeight + 8);
                g.reset();
                String text = CommonUtil.leftPadTo(String.valueOf(seconds), "0", 2) + ":" + CommonUtil.leftPadTo(String.valueOf(tenths), "0", 2);
                ViewUtil.drawText(g, 4, text, centerX, centerY, 18);
            }
            // The reward and the script step fire once; clearing the timer fields first stops
            // them on later frames.
            if (now - roundStartTime >= roundSeconds * 1000) {
                short rewardId = roundRewardId;
                roundSeconds = 0;
                roundStartTime = 0;
                roundRewardId = 0;
                ScriptRunner.grantReward(rewardId);
                GameScreen.instance.battleScreen.world.nextStep(0, 0);
            }
        }
    }
	/**
	 * Column headers are passed through LangText.localize when drawn.
	 */
	private static final String LABEL_MEMBER = "名字";
	private static final String LABEL_LEVEL = "等级";
	private static final String LABEL_EXP = "经验";
	private static final String LABEL_KILLS = "杀敌数";
	private static final String LABEL_HP = "HP";
	private static final String LABEL_STATUS = "状态";
	private static final String LABEL_ACTION = "操作";
	/**
	 * Seven columns when editable, six otherwise, so the column width adapts. The first column
	 * sits 80 px inside the board, and the last one ends 35 px before its right edge.
	 */
	private void drawTeamPanel(Graphics g) {
        CommonUtil.useFontC();
        g.setRange(0, 200);
        int boardWidth = teamBoardWidth;
        int boardHeight = teamBoardHeight;
        int boardX = (Screen.width - boardWidth) / 2;
        int boardY = (Screen.height - boardHeight) / 2;
        g.fillRect(boardX, boardY, boardWidth, boardHeight);
        strokePaint.setLayer(-1);
        strokePaint.setLineWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(false);
        g.drawRect(boardX, boardY, teamBoardWidth, teamBoardHeight, strokePaint);
        int column0X = boardX + 80;
        int columnCount = teamEditable ? 7 : 6;
        int columnWidth = (boardX + boardWidth - 35 - column0X) / (columnCount - 1);
        CommonUtil.drawShadowText(g, LangText.localize("队员信息"), (Screen.width / 2), boardY + 15, 0xFFFFFF, 0, 10);
        CommonUtil.drawShadowText(g, LangText.localize(LABEL_MEMBER), column0X, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize(LABEL_LEVEL), column0X + columnWidth, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize(LABEL_EXP), column0X + columnWidth * 2, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize(LABEL_KILLS), column0X + columnWidth * 3, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize(LABEL_HP), column0X + columnWidth * 4, boardY + 47, 0xFFFF00, 0, 18);
        CommonUtil.drawShadowText(g, LangText.localize(LABEL_STATUS), column0X + columnWidth * 5, boardY + 47, 0xFFFF00, 0, 18);
        if (teamEditable) {
            CommonUtil.drawShadowText(g, LangText.localize(LABEL_ACTION), column0X + columnWidth * 6, boardY + 47, 0xFFFF00, 0, 18);
        }
        long now = System.currentTimeMillis();
        int rowIndex = 0;
        if (WeaponManager.entries != null) {
			for (Integer key : WeaponManager.entries.keySet()) {
				ProgressTimer timer = WeaponManager.entries.get(key);
				int weaponId = timer.x;

				// Values shown, taken from the code: level column getLevelProgress; experience
				// column timer.width over role.reviveLimit; kills column timer.y; HP column the
				// timer's current over target.
				int levelValue = WeaponManager.getLevelProgress(weaponId);
				int levelLimit = timer.y;
				int expValue = timer.width;

				RoleInfo role = RoleRepository.getRole(weaponId);
				String name = role.name;
				int expLimit = role.reviveLimit;
				// Advances the timer while drawing, so healing progress and state are refreshed
				// only while this panel is shown.
				timer.update();
				int healValue = timer.current;
				int healLimit = timer.target;
				int healState = timer.state;
				boolean memberPresent = WeaponManager.hasUnit(weaponId);
				// Members currently deployed are drawn in green, others in white.
				if (memberPresent) {
					CommonUtil.drawShadowText(g, name, column0X, boardY + 47 + (rowIndex + 1) * rowSpacing, 0x00FF00, 0, 18);
				} else {
					CommonUtil.drawShadowText(g, name, column0X, boardY + 47 + (rowIndex + 1) * rowSpacing, 0xFFFFFF, 0, 18);
				}
				CommonUtil.drawShadowText(g, String.valueOf(levelValue), column0X + columnWidth, boardY + 47 + rowSpacing * (rowIndex + 1), 0xFFFFFF, 0, 18);
				CommonUtil.drawShadowText(g, expValue + "/" + expLimit, column0X + columnWidth * 2, boardY + 47 + rowSpacing * (rowIndex + 1), 0xFFFFFF, 0, 18);
				CommonUtil.drawShadowText(g, String.valueOf(levelLimit), column0X + columnWidth * 3, boardY + 47 + rowSpacing * (rowIndex + 1), 0xFFFFFF, 0, 18);
				CommonUtil.drawShadowText(g, healValue + "/" + healLimit, column0X + columnWidth * 4, boardY + 47 + rowSpacing * (rowIndex + 1), 0xFFFFFF, 0, 18);
				// When idle, status follows the current-to-target ratio: above 0.75 is the first
				// band, above 0.5 the second, and the rest the third. For example, 600/1000 = 0.6
				// falls in the second band, drawn in orange.
				if (healState == ProgressTimer.IDLE) {
					double percent = (double) healValue / healLimit;
					if (percent > 0.75) {
						CommonUtil.drawShadowText(g, LangText.localize("良好"), column0X + columnWidth * 5, boardY + 47 + rowSpacing * (rowIndex + 1), 0x00ff00, 0, 18);
					} else if (percent <= 0.75 && percent > 0.5) {
						CommonUtil.drawShadowText(g, LangText.localize("受伤"), column0X + columnWidth * 5, boardY + 47 + rowSpacing * (rowIndex + 1), 0xF3A817, 0, 18);
					} else if (percent <= 0.5) {
						CommonUtil.drawShadowText(g, LangText.localize("重伤"), column0X + columnWidth * 5, boardY + 47 + rowSpacing * (rowIndex + 1), 0xFF6000, 0, 18);
					}
				} else if (healState == ProgressTimer.RUNNING) {
					//状态：疗伤中
					CommonUtil.drawShadowText(g, LangText.localize("疗伤中"), column0X + columnWidth * 5, boardY + 47 + rowSpacing * (rowIndex + 1), 0xff0000, 0, 18);
				}
				// The action link is underlined at half font height. Deployed members get the
				// leave label; others get the join label unless they are healing, the same rules
				// handleTeamClick uses.
				if (teamEditable) {
					if (memberPresent) {
						g.setColor(0xFF8E00);
						int width = CommonUtil.textWidth(LangText.localize(LEAVE_LABEL));
						g.drawString(LangText.localize(LEAVE_LABEL), column0X + columnWidth * 6, boardY + 47 + rowSpacing * (rowIndex + 1), 18);
						g.drawLine(column0X + columnWidth * 6 - width / 2, boardY + 47 + rowSpacing * (rowIndex + 1) + CommonUtil.getMode() / 2, column0X + columnWidth * 6 + width / 2, boardY + 47 + rowSpacing * (rowIndex + 1) + CommonUtil.getMode() / 2);
					} else if (healState != ProgressTimer.RUNNING) {
						g.setColor(0x00D8FF);
						int width = CommonUtil.textWidth(LangText.localize(JOIN_LABEL));
						g.drawString(LangText.localize(JOIN_LABEL), column0X + columnWidth * 6, boardY + 47 + rowSpacing * (rowIndex + 1), 18);
						g.drawLine(column0X + columnWidth * 6 - width / 2, boardY + 47 + rowSpacing * (rowIndex + 1) + CommonUtil.getMode() / 2, column0X + columnWidth * 6 + width / 2, boardY + 47 + rowSpacing * (rowIndex + 1) + CommonUtil.getMode() / 2);
					}
				}

				g.reset();

				rowIndex++;
			}

		}

	}

	/**
	 * Maps menu types 0 to 6 and 11 to sub-screens. Type 6 opens only when team weapons exist and
	 * shows a message otherwise; other types do nothing.
	 */
	public void openScreenById(int menuType) {
		if (menuType == 0) {
			setSubScreen(new HelpScreen());

		} else if (menuType == 1) {
			setSubScreen(new HeroPanelScreen());

		} else if (menuType == 3) {
			setSubScreen(new MainMenu2());

		} else if (menuType == 4) {
			setSubScreen(new ScreenManagerPanel());

		}
		else if (menuType == 2) {
			setSubScreen(new ShopScreen());
		}
		else if (menuType == 5) {
			setSubScreen(new ChallengeScreen());
		} else if (menuType == 6) {//武器升级
			if (GameSave.teamWeapons != null){
				setSubScreen(new WeaponUpgradePanel());
			} else
			{
				PathManager.requestTarget(LangText.localize("背包中没有可以升级的武器！"));
			}
		}
		else if (menuType == 11) {
			setSubScreen(new WeaponSelectPanel());
		}

	}
}
