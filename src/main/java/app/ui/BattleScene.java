package app.ui;

import java.util.Arrays;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;
import json.JsonArray;
import json.JsonObject;

/**
 * The story level the battle screen shows (GameScreen2.player): the current scene's tile map
 * (app.core.TileMap, /map|/map2/&lt;scene&gt;.map), its sprite layer (GameScreen2.mazeMap,
 * /building|/building2/s&lt;scene&gt;sp.dat), the scene's actors (enemies from enemy_area.txt, NPCs
 * from s&lt;scene&gt;r.txt, machines, mechs), the camera, the HUD and the death menu (battle
 * sub-mode 4). Scene links come from scene_change.txt (SceneConfig), read as:
 *   S&lt;n&gt;A rows "x=y=w=h=toScene=toEntry": walking into the box goes to that scene and entry;
 *     toScene 0 marks a save spot instead (search key 10 there opens the save menu);
 *   S&lt;n&gt;P rows "entry=x=y": where the player stands on arriving through that entry.
 * A scene target is int[] {scene, entry} or {scene, x, y}.
 * The scene's story events (ScriptRunner rows) are the section "scene&lt;n&gt;:" of /bin|/bin2/event.txt.
 * The obstacle lists for line-of-sight tests are the map's collision boxes as x, y, w, h groups:
 * debugPoints type 1, debugLines type 5, debugShapes type 2; obstacles are types 1 and 5 together.
 */
public class BattleScene {
    private static final String RELIVE_ID = "com.example.zombiecrisis.relive";
    private static final int MESSAGE_MS = 2000;

    static BattleScene instance;
    private static int cameraX;
    private static int cameraY;
    private static byte shakeFrames;
    private static int[] shakeOffsets;
    private static int shakeX;
    private static int shakeY;
    private static TrackPlayer bloodEffect;
    private static drawing.CanvasImage moneyIcon;
    private static drawing.CanvasImage diamondIcon;
    /** The scene to enter first when a save was loaded (restoreSceneData). */
    private static int[] savedScene;

    public final GameScreen2 screen;
    public app.core.TileMap tileMap;
    public int mapWidth;
    public int mapHeight;
    public int[] debugPoints;
    public int[] debugLines;
    public int[] debugShapes;
    /** The boxes that block walking (types 1 and 5) as x, y, w, h groups, for path searches. */
    public int[] obstacles;
    /** The player while standing on a save spot of the scene, otherwise null. */
    public Player playerStats;
    public ScriptedNpc selectedUnit;
    /** The scene to come back to after a drive (DriveScreen.exitToMenu), null while driving. */
    public int[] playerRecord;
    public Camera camera = new Camera();

    private int sceneId;
    private int[][] exits;
    private int[][] entries;
    private String[] messages;
    private long[] messageTimes;
    private int flashColor = -1;
    private int flashFrames;
    private final TransitionEffect fade = new TransitionEffect();
    private MessageMenu deathMenu;

    public BattleScene(GameScreen2 screen) {
        this.screen = screen;
        instance = this;
        screen.world = new ScriptRunner();
        screen.world.hero = this;
    }

    // ---------------------------------------------------------------- statics

    /** Keys are swallowed while a scene change fades the screen. */
    public static boolean canMove(int key) {
        return instance != null && !instance.fade.isIdle();
    }

    public static int[] getCameraPos() {
        return new int[]{cameraX, cameraY};
    }

    public static int toLocalX(int worldX) {
        return worldX - cameraX;
    }

    public static int toLocalY(int worldY) {
        return worldY - cameraY;
    }

    /** World point to screen point, both coordinates. */
    public static int[] toScreenX(int worldX, int worldY) {
        return new int[]{toLocalX(worldX), toLocalY(worldY)};
    }

    public static int toWorldX(int screenX) {
        return screenX + cameraX;
    }

    public static int toWorldY(int screenY) {
        return screenY + cameraY;
    }

    /** Shakes the view for the given frames, stepping through the offsets (x and y alike). */
    public static void startShake(byte frames, int[] offsets) {
        shakeFrames = frames;
        shakeOffsets = offsets;
    }

    /** The blood splash shown where the player is hit. */
    public static void loadBloodEffects() {
        bloodEffect = ViewUtil.loadAniIfMissing(bloodEffect, "/battle/blood.av", 1, true);
        if (bloodEffect != null && GameSave.playerStats != null) {
            bloodEffect.setPosition(GameSave.playerStats.posX, GameSave.playerStats.posY);
            bloodEffect.setFrameIndex(0);
        }
    }

    /** The HUD images. */
    public static void loadImages() {
        moneyIcon = ViewUtil.loadImageIfMissing(moneyIcon, "/sys/small_money.png", 1, true);
        diamondIcon = ViewUtil.loadImageIfMissing(diamondIcon, "/sys/small_diamond.png", 1, true);
    }

    public static void reset() {
        cameraX = 0;
        cameraY = 0;
        shakeFrames = 0;
        shakeOffsets = null;
        shakeX = 0;
        shakeY = 0;
        bloodEffect = null;
        savedScene = null;
        Collision.init();
        // An empty sprite layer until a scene loads one: the drive (DriveScreen.loadResources) has no
        // scene, and its money drops pass through this layer (ItemDropManager.placeDrop).
        GameScreen2.mazeMap = new TileMap();
    }

    public static void saveSceneData(JsonObject json) {
        if (instance != null && instance.sceneId > 0) {
            json.put("scene", new JsonArray(new int[]{instance.sceneId, 0}));
        }
    }

    public static void restoreSceneData(JsonObject json) {
        JsonArray scene = json.optArray("scene");
        if (scene != null && scene.size() > 0) {
            savedScene = new int[scene.size()];
            for (int i = 0; i < savedScene.length; i++) {
                savedScene[i] = scene.getInt(i);
            }
        }
    }

    // ---------------------------------------------------------------- scenes

    /**
     * Starts the level: the saved scene, or scene 1 at entry 1. Survive mode starts its session in
     * the survive scene; drive mode (3) has no scene, DriveScreen draws the field.
     */
    public void enterScene() {
        if (GameSave.currentMode == 3) {
            return;
        }
        if (GameSave.currentMode == 2) {
            // The survive scene of the chosen difficulty, set by DifficultyMenu / GameFlow from
            // PathTables.getIconIds: easy {201, 1}, hard {200, 1} (the map the survive ranking shows).
            changeScene(GameDataLoader.extraIds);
            SurviveGame.create();
            return;
        }
        int[] target = savedScene != null ? savedScene : new int[]{1, 1};
        savedScene = null;
        // Story levels of stage 1 are played online: connect to the multiplayer server (GameServerClient),
        // whose login reply makes updateAll announce the scene.
        GameServerClient.inGame = GameState2.isFirstStage();
        if (GameServerClient.inGame && !GameServerClient.connected) {
            GameServerClient.reconnect();
        }
        changeScene(target);
    }

    public void enterScene(int[] target) {
        changeScene(target);
    }

    /** The hero walks to another scene (big map). */
    public void moveTo(int[] target) {
        changeScene(target);
    }

    /** Back from a drive into the target scene. */
    public void setRecords(int[] target) {
        playerRecord = target;
        if (target != null) {
            changeScene(target);
        }
    }

    /** Loads a scene and puts the player into it (see the class comment for the target). */
    public void changeScene(int[] target) {
        if (target == null || target.length == 0 || target[0] <= 0) {
            return;
        }
        sceneId = target[0];
        // Entering a challenge's scene keeps its id (ChallengeScreen.selectChallenge disarms the reset); any later scene change ends the challenge.
        ChallengeScreen.clearChallenge();
        Player.ensureInstance();
        Player player = GameSave.playerStats;
        Collision.init();
        playerStats = null;
        selectedUnit = null;

        tileMap = new app.core.TileMap();
        tileMap.loadMapFromPath(GameState2.getMapPath() + "/" + sceneId + ".map");
        tileMap.loadMap("/map_pics", 2);
        mapWidth = tileMap.getMapWidth();
        mapHeight = tileMap.getMapHeight();
        debugPoints = tileMap.getCollisionRects(1);
        debugLines = tileMap.getCollisionRects(5);
        debugShapes = tileMap.getCollisionRects(2);
        obstacles = debugPoints;
        if (debugLines != null) {
            obstacles = new int[(debugPoints != null ? debugPoints.length : 0) + debugLines.length];
            if (debugPoints != null) {
                System.arraycopy(debugPoints, 0, obstacles, 0, debugPoints.length);
            }
            System.arraycopy(debugLines, 0, obstacles, obstacles.length - debugLines.length, debugLines.length);
        }

        GameScreen2.mazeMap = new TileMap();
        ItemDropManager.clearDrops();
        GameServerClient.otherPlayers.clear();
        GameScreen2.mazeMap.loadMap(GameState2.getBuildingPath() + "/s" + sceneId + "sp.dat", "/sprite/", "/sprite/pics");
        Collision.setup(sceneId, GameScreen2.mazeMap);
        MachineConfig.clearMachines();
        MechController.clearMechs();

        readLinks();
        screen.world.loadEvents(CommonUtil.getSection(CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/event.txt"), "scene" + sceneId + ":", "scene" + sceneId + "End"));
        if (target.length >= 3) {
            player.setPosition(target[1], target[2]);
        } else if (target.length == 2) {
            for (int i = 0; entries != null && i < entries.length; i++) {
                if (entries[i] != null && entries[i].length >= 3 && entries[i][0] == target[1]) {
                    player.setPosition(entries[i][1], entries[i][2]);
                    break;
                }
            }
        }
        GameScreen2.mazeMap.addSprite(player);

        EnemySpawner.spawnScene(sceneId);
        UnitManager.loadRoles(sceneId);
        UnitManager.updateUnits();
        WeaponManager.updateAttacks(GameScreen.instance.frameCount);
        MachineConfig.spawnMachines(sceneId);
        MechController.spawnMechs(sceneId);
        GameSave.addHaveGoneScene(sceneId);
        updateCamera();
        MusicManager.playLevelMusic();
        fade.startForward();
        sendEnterScene();
    }

    /** Multiplayer: tells the server the scene the player is in now, with its place and state. */
    private void sendEnterScene() {
        Player p = GameSave.playerStats;
        GameServerClient.sendEnterScene(sceneId, (int) p.posX, (int) p.posY, p.sizeX);
    }

    private void readLinks() {
        exits = null;
        entries = null;
        int index = CommonUtil.indexOfInt(SceneConfig.sceneNums, sceneId);
        if (index >= 0) {
            exits = SceneConfig.sceneActionA[index];
            entries = SceneConfig.sceneActionP[index];
        }
    }

    /** Walking into an exit box changes the scene; a save box marks the save spot. */
    private void checkExits() {
        Player p = GameSave.playerStats;
        playerStats = null;
        for (int i = 0; p != null && exits != null && i < exits.length; i++) {
            int[] e = exits[i];
            if (e == null || e.length < 6 || !CommonUtil.rectOverlaps((int) p.posX, (int) p.posY, 1, 1, e[0], e[1], e[2], e[3])) {
                continue;
            }
            if (e[4] == 0) {
                playerStats = p;
            } else if (!screen.world.busy) {
                changeScene(new int[]{e[4], e[5]});
            }
            return;
        }
    }

    /** The scene's area for path searches: x, y, width, height (a new array each call). */
    public int[] getBounds() {
        return new int[]{0, 0, mapWidth, mapHeight};
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getLevelNumber() {
        return getSceneId();
    }

    /** The scene the story is in (saved as the slot's story_record_scene). */
    public int getArmor() {
        return getSceneId();
    }

    /** The scene's enemy areas from enemy_area.txt (column 4), as x, y, w, h groups. */
    public int[] getSpawnPositions() {
        String[][] rows = GameDataLoader.cachedBattleData != null ? GameDataLoader.cachedBattleData.get(sceneId) : null;
        if (rows == null) {
            rows = CommonUtil.getStringMatrixLines(GameDataLoader.enemyAreaText, "scene" + sceneId + ":", "scene" + sceneId + "End", "\t");
        }
        int[] areas = new int[0];
        for (int i = 0; rows != null && i < rows.length; i++) {
            int[] area = CommonUtil.getIntArray(rows[i][4], ",");
            if (area != null && area.length >= 4) {
                int[] grown = new int[areas.length + 4];
                System.arraycopy(areas, 0, grown, 0, areas.length);
                System.arraycopy(area, 0, grown, areas.length, 4);
                areas = grown;
            }
        }
        return areas;
    }

    /** Back to the scene's start after a revive: the player stands at the first entry again. */
    public void resetScene() {
        Collision.init();
        if (entries != null && entries.length > 0 && entries[0] != null && entries[0].length >= 3 && GameSave.playerStats != null) {
            GameSave.playerStats.setPosition(entries[0][1], entries[0][2]);
        }
        closeDeathMenu();
    }

    void fadeOut() {
        fade.startBackward();
    }

    void fadeIn() {
        fade.startForward();
    }

    // ---------------------------------------------------------------- frame

    public void updateAll() {
        Player p = GameSave.playerStats;
        TileMap map = GameScreen2.mazeMap;
        for (int i = 0; map != null && map.sprites != null && i < map.sprites.length; i++) {
            Actor a = map.sprites[i];
            if (a instanceof BattleActor) {
                ((BattleActor) a).update();
            } else if (a instanceof PlayerUnit) {
                ((PlayerUnit) a).update();
            }
        }
        BulletManager.updateBullets();
        ItemDropManager.updateDrops();
        MachineConfig.updateMachines();
        if (p != null) {
            MechController.updateMechs(new Actor[]{p});
        }
        TaskScheduler.runDueTasks();
        SurviveGame.tickActive();
        if (IntBoxQueue.dequeue() != null) {
            // The multiplayer server accepted the login (GameServerClient.onPacket).
            sendEnterScene();
        }
        GameServerClient.updateAll();
        if (bloodEffect != null) {
            bloodEffect.advance(false);
        }
        if (shakeFrames > 0) {
            int offset = shakeOffsets != null && shakeOffsets.length > 0 ? shakeOffsets[shakeFrames % shakeOffsets.length] : 0;
            shakeX = offset;
            shakeY = -offset;
            shakeFrames--;
        } else {
            shakeX = 0;
            shakeY = 0;
        }
        checkExits();
        updateCamera();
    }

    private void updateCamera() {
        Player p = GameSave.playerStats;
        if (p == null) {
            return;
        }
        int x = (int) p.posX - Screen.width / 2;
        int y = (int) p.posY - Screen.height / 2;
        x = Math.max(0, Math.min(x, mapWidth - Screen.width));
        y = Math.max(0, Math.min(y, mapHeight - Screen.height));
        cameraX = x + shakeX;
        cameraY = y + shakeY;
    }

    public void render(Graphics g) {
        if (tileMap != null) {
            tileMap.setViewport(cameraX, cameraY, Screen.width, Screen.height);
            tileMap.drawBackground(g, 0, 0);
        }
        EffectManager.drawBackEffects(g, cameraX, cameraY);
        if (GameScreen2.mazeMap != null) {
            GameScreen2.mazeMap.setViewport(cameraX, cameraY, Screen.width, Screen.height);
            GameScreen2.mazeMap.drawBackground(g, 0, 0);
            GameScreen2.mazeMap.drawOverlays(g, 0, 0);
        }
        EffectManager.drawFrontEffects(g, cameraX, cameraY);
        if (bloodEffect != null && GameSave.playerStats != null) {
            g.translate(-cameraX, -cameraY);
            bloodEffect.draw(g);
            g.translate(cameraX, cameraY);
        }
        if (tileMap != null) {
            tileMap.drawForeground(g, 0, 0);
        }
        drawHud(g);
        SurviveGame.drawActive(g);
        drawMessages(g);
        if (flashFrames > 0) {
            g.setColorAlpha(flashColor, 96);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.reset();
            flashFrames--;
        }
        if (!fade.isIdle()) {
            fade.render(g);
        }
    }

    /** Sub-mode 4: the field under the death menu. */
    public void renderOverlay(Graphics g) {
        render(g);
        if (deathMenu != null) {
            g.setColorAlpha(0, 128);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.reset();
            deathMenu.render(g);
        }
    }

    private void drawHud(Graphics g) {
        if (GameSave.currentStats == null) {
            return;
        }
        int[] bar = getHealthBarPos();
        int hp = GameSave.currentStats[1];
        int maxHp = Math.max(1, GameSave.currentStats[0]);
        g.setColor(0x400000);
        g.fillRect(bar[0] - 50, bar[1] - 4, 100, 8);
        g.setColor(0xD02020);
        g.fillRect(bar[0] - 50, bar[1] - 4, 100 * Math.max(0, hp) / maxHp, 8);
        g.reset();
        CommonUtil.useFontC();
        int[] money = getMoneyCenter();
        int[] diamond = getDiamondCenter();
        if (moneyIcon != null) {
            g.drawImage(moneyIcon, money[0], money[1], 3);
        }
        if (diamondIcon != null) {
            g.drawImage(diamondIcon, diamond[0], diamond[1], 3);
        }
        CommonUtil.drawShadowText(g, String.valueOf(GameSave.getTotalMoney()), money[0] - 12, money[1], 0xFFFFFF, 0, 24);
        CommonUtil.drawShadowText(g, String.valueOf(GameSave.getTotalDiamond()), diamond[0] - 12, diamond[1], 0xFFFFFF, 0, 24);
        Weapon weapon = GameSave.playerStats != null ? GameSave.playerStats.getWeapon() : null;
        if (weapon instanceof GunWeapon) {
            int[] ammo = getAmmoCenter();
            CommonUtil.drawShadowText(g, String.valueOf(((GunWeapon) weapon).ammoAmount), ammo[0], ammo[1], 0xFFFFFF, 0, 3);
        }
        if (getRankingAct() != 0 && UiIcons.rankingIcon != null) {
            int[] ranking = getRankingCenter();
            g.drawImage(UiIcons.rankingIcon, ranking[0], ranking[1], 18);
        }
    }

    /**
     * The ranking the HUD's ranking icon opens here: the maze ranking in the maze scene (stage 1
     * scene 78, stage 2 scene 75, as Enemy and EnemySpawner tell it), else the multiplayer kill
     * ranking while stage 1 is played online; 0 = no icon.
     */
    public int getRankingAct() {
        if ((GameState2.stage == 1 && sceneId == 78) || (GameState2.stage == 2 && sceneId == 75)) {
            return ActionCode.GET_MAZE_RANKING;
        }
        return GameServerClient.inGame ? ActionCode.GET_MULTI_KILL_RANKING : 0;
    }

    public int[] getRankingCenter() {
        return new int[]{Screen.width - 14, 58};
    }

    public int[] getHealthBarPos() {
        return new int[]{60, 14};
    }

    public int[] getMoneyCenter() {
        return new int[]{Screen.width - 14, 14};
    }

    public int[] getDiamondCenter() {
        return new int[]{Screen.width - 14, 34};
    }

    public int[] getWeaponCenter() {
        return new int[]{30, Screen.height - 30};
    }

    public int[] getAmmoCenter() {
        return new int[]{70, Screen.height - 30};
    }

    // ---------------------------------------------------------------- messages and effects

    /** A line that floats at the top for two seconds: the text, and "+value" when value > 0. */
    public void addMessage(String text, int value, int type) {
        String line = value > 0 ? text + " +" + value : text;
        String[] grownText = new String[messages == null ? 1 : messages.length + 1];
        long[] grownTime = new long[grownText.length];
        if (messages != null) {
            System.arraycopy(messages, 0, grownText, 0, messages.length);
            System.arraycopy(messageTimes, 0, grownTime, 0, messages.length);
        }
        grownText[grownText.length - 1] = line;
        grownTime[grownTime.length - 1] = System.currentTimeMillis();
        messages = grownText;
        messageTimes = grownTime;
    }

    public void giveItem(String name, int count, int type) {
        addMessage(name, count, type);
    }

    private void drawMessages(Graphics g) {
        if (messages == null) {
            return;
        }
        long now = System.currentTimeMillis();
        int shown = 0;
        int kept = 0;
        for (int i = 0; i < messages.length; i++) {
            if (now - messageTimes[i] < MESSAGE_MS) {
                messages[kept] = messages[i];
                messageTimes[kept] = messageTimes[i];
                kept++;
            }
        }
        if (kept == 0) {
            messages = null;
            messageTimes = null;
            return;
        }
        for (int i = 0; i < kept; i++) {
            int y = 50 + shown++ * (CommonUtil.getMode() + 4);
            CommonUtil.drawShadowText(g, messages[i], Screen.width / 2, y, 0xFFFF00, 0, 17);
        }
        String[] t = new String[kept];
        long[] tm = new long[kept];
        System.arraycopy(messages, 0, t, 0, kept);
        System.arraycopy(messageTimes, 0, tm, 0, kept);
        messages = t;
        messageTimes = tm;
    }

    /** Tints the screen with the colour for a few frames (the player was hit). */
    public void flashScreen(int rgb) {
        flashColor = rgb;
        flashFrames = 4;
    }

    public void setFlashColor(int rgb) {
        flashScreen(rgb);
    }

    // ---------------------------------------------------------------- death menu and saving

    /** The player died: the death menu opens over the field (sub-mode 4). */
    public void deathMenu() {
        deathMenu = new MessageMenu(new String[]{LangText.localize("原地复活"), LangText.localize("读取存档"), LangText.localize("回主菜单")});
        screen.subMode = 4;
    }

    public void enterDeathState() {
        deathMenu();
    }

    private void closeDeathMenu() {
        deathMenu = null;
        if (screen.subMode == 4) {
            screen.subMode = 0;
        }
    }

    /**
     * The back key, which is also the HUD's change-weapon button: a dead player gets the death menu
     * again; a living one takes up the next equipped weapon (kind 2) after the one in hand.
     */
    public void startRevive() {
        if (GameSave.currentStats != null && GameSave.currentStats[1] <= 0) {
            deathMenu();
        } else if (GameSave.teamWeapons != null && GameSave.playerStats != null) {
            int current = Arrays.asList(GameSave.teamWeapons).indexOf(GameSave.playerStats.getWeapon());
            Weapon[] next = GameSave.collectWeapons(current + 1, 1);
            if (next != null) {
                GameSave.playerStats.setWeapon(next[0]);
            }
        }
    }

    /** Revives for the relive product's diamond price, or starts its purchase. */
    private void revive() {
        ChannelInfo product = BillingManager.findProduct(RELIVE_ID);
        if (product != null && product.getMaxCount() == 2) {
            if (GameSave.spendDiamond(product.level)) {
                GameSave.playerStats.revive();
                closeDeathMenu();
            } else {
                PathManager.requestTarget(LangText.localize("钻石不足"));
            }
        } else {
            BillingManager.getInstance().startPurchase(RELIVE_ID, null);
        }
    }

    private void chooseDeathEntry() {
        if (deathMenu == null) {
            return;
        }
        int index = deathMenu.selectedIndex();
        if (index == 0) {
            revive();
        } else if (index == 1) {
            screen.setSubScreen(new ArchiveScreen((byte) 1, false));
        } else if (index == 2) {
            PathManager.requestAction("确定回主菜单吗？", (byte) 2);
        }
    }

    public void openSaveMenu() {
        screen.setSubScreen(new ArchiveScreen((byte) 0, false));
    }

    public void onKeyAction(int key) {
        if (deathMenu == null) {
            return;
        }
        if (key == 8 || key == 10) {
            chooseDeathEntry();
        } else {
            deathMenu.canMove(key);
        }
    }

    public boolean checkHit(int pointer, int x, int y) {
        return deathMenu != null && deathMenu.checkCollision(pointer, x, y);
    }

    public void onDrag(int pointer, int x, int y) {
        if (deathMenu != null) {
            deathMenu.checkHit(pointer, x, y);
        }
    }

    public boolean checkRange(int pointer, int x, int y) {
        // A release reaches here even while a question is open (GameScreen checks PathManager only for a press or a drag).
        if (deathMenu != null && !PathManager.hasPath() && deathMenu.containsPoint(x, y)) {
            deathMenu.canMoveTo(x, y);
            chooseDeathEntry();
            return true;
        }
        // A tap on the HUD's health bar opens the hero panel (GameScreen2.openScreenById(1)).
        if (deathMenu == null && GameSave.openRoleInfoUi && CommonUtil.rectOverlaps(x, y, 1, 1, 0, 0, 120, 30)) {
            screen.openScreenById(1);
            return true;
        }
        // A tap on the ranking icon asks the server for the ranking; GameScreen2.onResponse shows it.
        int[] ranking = getRankingCenter();
        int act = getRankingAct();
        if (deathMenu == null && act != 0 && CommonUtil.rectOverlaps(x, y, 1, 1, ranking[0] - 14, ranking[1] - 14, 28, 28)) {
            if (act == ActionCode.GET_MAZE_RANKING) {
                NetworkClient.getMazeRanking(screen);
            } else {
                NetworkClient.getMultiKillRanking(screen);
            }
            return true;
        }
        return false;
    }
}
