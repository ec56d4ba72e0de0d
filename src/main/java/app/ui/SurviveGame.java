/*
 * Runs a phased survival mode: enemies spawn just outside the map, kills are counted and scored,
 * and each phase ends at a kill target. create builds the game and registers it for kill events;
 * tickActive then drives updateGame, which waits out a start delay, advances phases through
 * updatePhase and schedules this object with TaskScheduler so spawnEnemy adds enemies. A phase
 * change saves progress as JSON for upload through NetworkClient, respawns kick boxes and drops
 * loot. onResponse handles the server reply. PathTables arrays are read per phase at index phase -
 * 1.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.EventDispatcher;
import app.core.MessageListener;
import app.core.SequenceCounter;
import app.core.TrackPlayer;
import platform.BillingBridge;
import drawing.CanvasImage;
import drawing.Graphics;
import java.util.Vector;
import json.JsonArray;
import json.JsonObject;
import net.InputCallback;
import net.ResponseCallback;
import net.SpawnTask;

public class SurviveGame implements SpawnTask, MessageListener, ResponseCallback
{
    /**
     * Set false by updatePhase while the kill-target table still covers the phase, and true once
     * it does not.
     */
    boolean timedPhase;
    /**
     * instance is set by the constructor and read through getInstance. critter is set by create
     * and is the object that tickActive and drawActive use. clearInstance resets only critter, so
     * getInstance still returns the last object built.
     */
    private static SurviveGame instance;
    private static SurviveGame critter;
    /**
     * Kills that count toward the current phase's target; reset to 0 on every phase change.
     */
    private int phaseKills;
    /**
     * The constructor restores from savedData only when loadSaved is true and savedData is
     * non-null.
     */
    public static boolean loadSaved;
    public static String savedData;
    /**
     * Enemies still to spawn in this phase. It counts down to 0 in spawnEnemy. A value of -1,
     * which can only come from the table, makes updateGame keep spawning while fewer than 50
     * enemies are on the map.
     */
    private int spawnQuota;
    private long lastSpawnTime;
    private boolean active;
    /**
     * Lock object that guards pendingSprites between queueSprite and flushPending.
     */
    private static byte[] critterLock = new byte[] { };
    long startTime;
    /**
     * Holds an epoch second rather than a duration: the moment timing began. drawOverlay subtracts
     * it from the current second to get surviveTime.
     */
    private long elapsedSeconds;
    /**
     * Raised by one per spawn and lowered by one per kill event; it is shown in the HUD.
     */
    private int enemyCount;
    int spawnMargin = 18;
    int defaultKillTarget = 50;
    /**
     * The start delay counts from startTime (10 s). The phase delay counts from phaseStartTime
     * after each phase change (20 s). drawOverlay shows each one as a countdown.
     */
    boolean startDelayPending = true;
    int startDelayMs = 10000;
    long phaseDelayMs = 20000;
    boolean phaseStarting;
    long phaseStartTime;
    private CanvasImage nameImage;
    /**
     * True while the ranking-name prompt or its upload is pending; updateGame does nothing and
     * drawOverlay draws nothing while it is set.
     */
    private boolean awaitingName;
    private CanvasImage waitTimeImage;
    private int hudX = 80;
    private int hudY = 34;
    public long surviveTime;
    public long killCount;
    public long killScore;
    public int phase;
    /**
     * Enemies built in spawnEnemy wait here until flushPending hands them to EnemySpawner.
     */
    private Vector<Enemy> pendingSprites = new Vector<Enemy>();
    String startGameTime;
    public String playerName;
    /**
     * Positions of the map's kick boxes (type 12, attackPower 2), captured in the constructor. The
     * two tags keep the cooldown and attackRange of the last such box found, and spawnKickBoxes
     * copies them onto each respawned box.
     */
    private int[][] kickBoxSpots;
    private int kickBoxTagB;
    public int kickBoxTagA;
    /**
     * Box kinds for spawnBox: type A loads box_03 and type B loads box_05.
     */
    static int boxTypeA = 1;
    static int boxTypeB = 2;

    /**
     * Adds under critterLock so the queue and flushPending never touch pendingSprites at the same
     * time.
     */
    private void queueSprite(Enemy enemy) {
        synchronized (SurviveGame.critterLock) {
            this.pendingSprites.addElement(enemy);
        }
    }

    /**
     * Table-driven while phase < killTargets.length, where killTargets[phase - 1] is the current kill
     * target. After that, every phase needs defaultKillTarget kills. With a three-entry table,
     * phases 1 and 2 use the table and phase 3 onward uses 50. The check happens before the
     * increment, so the new index phase - 1 never passes the table end.
     */
    private void updatePhase() {
        if(PathTables.killTargets != null && this.phase < PathTables.killTargets.length) {
            this.timedPhase = false;
            if(this.phaseKills >= PathTables.killTargets[this.phase - 1]) {
                this.phase += 1;
                this.phaseKills = 0;
                // The quota becomes the new phase's target, so each phase spawns as many enemies
                // as it needs in kills.
                this.spawnQuota = PathTables.killTargets[this.phase - 1];
                this.phaseStarting = true;
                this.phaseStartTime = System.currentTimeMillis();
                // saveState runs after phase is incremented, so the save records the new phase.
                // Existing kick boxes are activated before new ones are spawned, so the fresh
                // boxes are not part of that activation.
                this.saveState();
                this.activateKickBoxes();
                this.spawnKickBoxes();
                this.dropLoot();
            }

            return;
        }

        this.timedPhase = true;
        if(this.phaseKills >= this.defaultKillTarget) {
            this.phase += 1;
            this.phaseKills = 0;
            this.spawnQuota = this.defaultKillTarget;
            this.phaseStarting = true;
            this.phaseStartTime = System.currentTimeMillis();
            this.saveState();
            this.activateKickBoxes();
            this.spawnKickBoxes();
            this.dropLoot();
        }
    }

    /**
     * Scans the sprite array from the end and collects all matching boxes first;
     * Collision.activate is called only after the scan has finished.
     */
    private void activateKickBoxes() {
        Vector kickBoxes = new Vector();
        int index = GameScreen2.mazeMap.sprites.length - 1;
        while(index >= 0) {
            Actor actor = GameScreen2.mazeMap.sprites[index];
            if(actor != null && (actor.type == 12 && ((PlayerUnit)actor).attackPower == 2)) {
                kickBoxes.add(((PlayerUnit)actor));
            }

            --index;
        }

        int i;
        for(i = 0; i < kickBoxes.size(); ++i) {
            Collision.activate(((PlayerUnit)kickBoxes.get(i)));
        }
    }

    /**
     * Any boxType other than A or B leaves the animation null. The box carries the grouped loot
     * entries in targetPaths and is placed with Collision.add.
     */
    private void spawnBox(int boxType, int x, int y, int[][] contents) {
        TrackPlayer animation = null;
        if(boxType == SurviveGame.boxTypeA) {
            animation = ViewUtil.loadAniIfMissing(null, "/box/box_03.av", 0, true);
        } else {
            if(boxType == SurviveGame.boxTypeB) {
                animation = ViewUtil.loadAniIfMissing(null, "/box/box_05.av", 0, true);
            }
        }

        PlayerUnit box = new PlayerUnit(animation);
        box.state = 1;
        box.shielded = false;
        box.hasBomb = true;
        box.setState(((byte)0));
        box.itemId = 20000;
        box.targetPaths = contents;
        box.setPosition(x, y);
        Collision.add(box);
    }

    /**
     * Drops loot inside one spawn area chosen at random. getSpawnPositions is read as groups of
     * four ints (x, y, width, height). With 12 ints there are 3 areas, and a roll of 0.7 gives
     * (int)(0.7 * 3) = 2, so areaIndex 8. Any exception is printed and swallowed, and drops
     * already queued stay.
     */
    private void dropLoot() {
        try {
            int[] spawnAreas = GameScreen.instance.battleScreen.player.getSpawnPositions();
            int areaIndex = ((int)(Math.random() * (spawnAreas.length / 4))) * 4;
            int areaX = spawnAreas[areaIndex];
            int areaY = spawnAreas[areaIndex + 1];
            int areaWidth = spawnAreas[areaIndex + 2];
            int areaHeight = spawnAreas[areaIndex + 3];
            int[][] looseItems = null;
            int[][] categorySevenItems = null;
            int[][] categoryThreeItems = null;
            int[][] categoryOneItems = null;
            // Loot tables start at phase 2: phaseLoot[0] belongs to phase 2. Phase 1 matches neither
            // branch and drops nothing, but the message is still sent.
            if(this.phase >= 2 && this.phase <= PathTables.phaseLoot.length + 1) {
                int[][] phaseLoot = PathTables.phaseLoot[this.phase - 2];
                for(int i = 0; i < phaseLoot.length; ++i) {
                    // Entries tagged 1 are dropped loose, one by one. Entries tagged 2 are grouped
                    // by item category: categories 7 and 3 each go into a type A box, category 1
                    // goes into a type B box, and other categories are dropped.
                    int[] entry = phaseLoot[i];
                    if(entry[0] == 1) {
                        looseItems = CommonUtil.appendIntArray(looseItems, entry);
                    }
                    else {
                        if(entry[0] == 2) {
                            int category = ItemManager.getCategory(entry[1]);
                            if(category == 1) {
                                categoryOneItems = CommonUtil.appendIntArray(categoryOneItems, entry);
                            }
                            else {
                                if(category == 3) {
                                    categoryThreeItems = CommonUtil.appendIntArray(categoryThreeItems, entry);
                                }
                                else {
                                    if(category == 7) {
                                        categorySevenItems = CommonUtil.appendIntArray(categorySevenItems, entry);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if(this.phase > PathTables.phaseLoot.length + 1) {
                // beyond the configured phases the loot is rolled at random
                for(int i = 0; i < 10; ++i) {
                    // Kind 0 rolls itemId 1 to 12 with amount 1 to 5; kind 1 rolls itemId 201 to
                    // 220 with amount 200 to 299. Every rolled entry is tagged 2, so it is grouped
                    // by category like a table entry.
                    int kind = (int)(Math.random() * 2.0);
                    int itemId;
                    int amount;
                    if(kind == 0) {
                        itemId = (int)(Math.random() * 12.0) + 1;
                        amount = (int)(Math.random() * 5.0) + 1;
                    }
                    else {
                        if(kind == 1) {
                            itemId = (int)(Math.random() * 20.0) + 201;
                            amount = (int)(Math.random() * 100.0) + 200;
                        }
                        else {
                            itemId = 0;
                            amount = 0;
                        }
                    }

                    int[] entry = new int[] { 2, itemId, amount };
                    if(entry[0] == 1) {
                        looseItems = CommonUtil.appendIntArray(looseItems, entry);
                    }
                    else if(entry[0] == 2) {
                        int category = ItemManager.getCategory(entry[1]);
                        if(category == 1) {
                            categoryOneItems = CommonUtil.appendIntArray(categoryOneItems, entry);
                        }
                        else {
                            if(category == 3) {
                                categoryThreeItems = CommonUtil.appendIntArray(categoryThreeItems, entry);
                            }
                            else if(category == 7) {
                                categorySevenItems = CommonUtil.appendIntArray(categorySevenItems, entry);
                            }
                        }
                    }
                }
            }

            // The coordinates keep the last drop position, which is the one the announcement
            // reports. They stay (0,0) when nothing was dropped.
            short dropX = 0;
            short dropY = 0;
            if(looseItems != null) {
                for(int i = 0; i < looseItems.length; ++i) {
                    dropX = (short)(int)(Math.random() * areaWidth + areaX);
                    dropY = (short)(int)(Math.random() * areaHeight + areaY);
                    ItemDropManager.queueDrop(new FallingDrop(looseItems[i], dropX, dropY, 0, 0, false));
                }
            }

            if(categorySevenItems != null) {
                dropX = (short)(int)(Math.random() * areaWidth + areaX);
                dropY = (short)(int)(Math.random() * areaHeight + areaY);
                this.spawnBox(SurviveGame.boxTypeA, dropX, dropY, categorySevenItems);
            }

            if(categoryThreeItems != null) {
                dropX = (short)(int)(Math.random() * areaWidth + areaX);
                dropY = (short)(int)(Math.random() * areaHeight + areaY);
                this.spawnBox(SurviveGame.boxTypeA, dropX, dropY, categoryThreeItems);
            }

            if(categoryOneItems != null) {
                dropX = (short)(int)(Math.random() * areaWidth + areaX);
                dropY = (short)(int)(Math.random() * areaHeight + areaY);
                this.spawnBox(SurviveGame.boxTypeB, dropX, dropY, categoryOneItems);
            }

            // Announces the drop with localized text around the last drop coordinates.
            PathManager.requestPriority(LangText.localize("空投已到达，坐标区域") + "(" + (int)dropX + "," + (int)dropY + ")," + LangText.localize("请尽快前往获取") + "!");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearInstance() {
        if(SurviveGame.critter != null) {
            SurviveGame.critter = null;
        }
    }

    /**
     * Returns the object set by the last constructor run, even after clearInstance.
     */
    public static SurviveGame getInstance() {
        return SurviveGame.instance;
    }

    public static boolean hasSavedData() {
        return SurviveGame.savedData != null;
    }

    public static void drawActive(Graphics g) {
        if(SurviveGame.critter != null) {
            SurviveGame.critter.drawOverlay(g);
        }
    }

    /**
     * instance is assigned before any step that can throw. A later exception is printed and
     * swallowed, and the fields set up to that point keep their values.
     */
    private SurviveGame() {
        this.enemyCount = 0;
        try {
            SurviveGame.instance = this;
            this.phase = 1;
            this.killCount = 0;
            GameSave.setOpenUiFlags(true);
            GameSave.allowShowRadar = true;
            GameSave.rescueCount = 40;
            GameSave.openBuyAmmoUi = true;
            if(SurviveGame.loadSaved && SurviveGame.savedData != null) {
                // restoreState sets phase and the counters. The levels, ammo and money are then
                // adjusted by 0, and loot for the restored phase is dropped again.
                this.restoreState(SurviveGame.savedData);
                GameSave.playerStats.setSpeedLevel(0);
                GameSave.playerStats.setEffectLevel(0);
                GameSave.adjustPlayerAmmo(0);
                GameSave.adjustMoneyValue(0);
                this.dropLoot();
            }
            else {
                String tipsText = CommonUtil.loadText("global_conf", "/data/survive_tips.txt");
                // The tips are the lines between the markers "startTips<mode>:" and
                // "startTips<mode>End" in the tips file. Modes 1 and 2 each queue two starting
                // drops at fixed map points; other modes queue none.
                String[] tips = CommonUtil.getLines(tipsText, "startTips" + PathTables.mode + ":", "startTips" + PathTables.mode + "End");
                if(PathTables.mode == 1) {
                    this.queueSpawn(2, 101, 1, 317, 473);
                    this.queueSpawn(2, 1, 2, 370, 473);
                }
                else {
                    if(PathTables.mode == 2) {
                        this.queueSpawn(2, 101, 1, 698, 384);
                        this.queueSpawn(2, 1, 2, 744, 384);
                    }
                }

                for(int i = 0; tips != null && i < tips.length; ++i) {
                    PathManager.requestPriority(tips[i]);
                }

                this.startGameTime = CommonUtil.currentDateTime();
            }

            // phaseKills is reset on both paths, so a restored game starts its phase count from 0.
            this.phaseKills = 0;
            // This test uses phase - 1 < length, so here the last table entry still applies when
            // phase equals killTargets.length.
            if(PathTables.killTargets != null && this.phase - 1 < PathTables.killTargets.length) {
                this.spawnQuota = PathTables.killTargets[this.phase - 1];
            }
            else {
                this.spawnQuota = this.defaultKillTarget;
            }

            // Unlike updatePhase, this loop walks the sprites from the start; kickBoxTagB and
            // kickBoxTagA end up with the values of the last matching box.
            for(int i = 0; i < GameScreen2.mazeMap.sprites.length; ++i) {
                Actor actor = GameScreen2.mazeMap.sprites[i];
                if(actor != null && actor.type == 12 && ((PlayerUnit)actor).attackPower == 2) {
                    this.kickBoxSpots = CommonUtil.appendIntArray(this.kickBoxSpots, new int[] { ((int)actor.posX), ((int)actor.posY) });
                    this.kickBoxTagB = ((PlayerUnit)actor).cooldown;
                    this.kickBoxTagA = ((PlayerUnit)actor).attackRange;
                }
            }

            this.enemyCount = 0;
            // Registers for the event id that onEvent tests, so each dispatched kill reaches
            // onEvent.
            EventDispatcher.addListener(SequenceCounter.sequence, this);
            this.lastSpawnTime = System.currentTimeMillis();
            this.active = true;
            // startTime starts the 10-second start countdown; restoreState has already cleared
            // startDelayPending on the saved path.
            this.startTime = System.currentTimeMillis();
            this.nameImage = ViewUtil.loadImage("/sys/survive_data_name.png", 2);
            this.waitTimeImage = ViewUtil.loadImage("/sys/survive_wait_time.png", 2);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each captured spot gets a fresh kick box. The offset Math.random() * 60 - 30 is truncated
     * toward zero, so it runs from -29 to 29: a roll of 0.01 gives -29.4, which becomes -29. Rolls
     * between 0.4833 and 0.5167 all give 0.
     */
    private void spawnKickBoxes() {
        for(int i = 0; this.kickBoxSpots != null && i < this.kickBoxSpots.length; ++i) {
            TrackPlayer animation = ViewUtil.loadAniIfMissing(null, "/box/kick_01.av", 0, true);
            PlayerUnit kickBox = new PlayerUnit(animation);
            kickBox.state = 2;
            kickBox.attackRange = this.kickBoxTagA;
            kickBox.cooldown = this.kickBoxTagB;
            kickBox.shielded = true;
            kickBox.hasBomb = true;
            kickBox.setState(((byte)0));
            kickBox.itemId = 3001;
            kickBox.attackPower = 2;
            int offsetX = ((int)(Math.random() * 60.0 - 30.0));
            int offsetY = ((int)(Math.random() * 60.0 - 30.0));
            kickBox.setPosition(this.kickBoxSpots[i][0] + offsetX, this.kickBoxSpots[i][1] + offsetY);
            Collision.add(kickBox);
        }
    }

    /**
     * Everything is paused while the name prompt is open or the game is inactive. The spawn
     * interval is 1000 ms unless spawnIntervals has an entry for this phase.
     */
    private void updateGame() {
        int spawnInterval = 1000;
        if(!this.awaitingName && this.active) {
            // Same bounds rule as killTargets: the entry at index phase - 1 is used only while
            // phase < length.
            if(PathTables.spawnIntervals != null && this.phase < PathTables.spawnIntervals.length) {
                spawnInterval = PathTables.spawnIntervals[this.phase - 1];
            }

            if(this.startDelayPending) {
                if(System.currentTimeMillis() - this.startTime < (((long)this.startDelayMs))) {
                    return;
                }

                // The survive timer counts from the end of the start delay, not from construction.
                this.startDelayPending = false;
                this.elapsedSeconds = System.currentTimeMillis() / 1000;
            }

            // The phase check and the spawn run at most once per interval. Returning during the
            // phase delay leaves lastSpawnTime unchanged, so the first spawn comes on the first
            // tick after the delay ends.
            if(System.currentTimeMillis() - this.lastSpawnTime >= (((long)spawnInterval))) {
                this.updatePhase();
                if(this.phaseStarting) {
                    if(System.currentTimeMillis() - this.phaseStartTime < this.phaseDelayMs) {
                        return;
                    }

                    this.phaseStarting = false;
                }

                if(this.spawnQuota > 0) {
                    // No spawn is scheduled while Cheats.blocked is set, but lastSpawnTime still
                    // moves on.
                    if(!Cheats.blocked) {
                        TaskScheduler.instance().schedule(this);
                    }
                }
                else if(this.spawnQuota == -1) {
                    // Counts live Enemy instances on the map; spawning continues only below 50.
                    int enemies = 0;
                    int i = 0;
                    while(true) {
                        if(GameScreen2.mazeMap.sprites == null || i >= GameScreen2.mazeMap.sprites.length) {
                            break;
                        }

                        Actor actor = GameScreen2.mazeMap.sprites[i];
                        if(actor != null) {
                            if((actor instanceof Enemy)) {
                                ++enemies;
                            }
                        }

                        ++i;
                    }

                    if(enemies < 50 && !Cheats.blocked) {
                        TaskScheduler.instance().schedule(this);
                    }
                }

                this.lastSpawnTime = System.currentTimeMillis();
            }
        }
    }

    public static void tickActive() {
        if(SurviveGame.critter != null) {
            SurviveGame.critter.updateGame();
        }
    }

    /**
     * Hands every queued enemy to EnemySpawner in order, then empties the queue, all under the
     * same lock as queueSprite.
     */
    private void flushPending() {
        int i;
        synchronized(SurviveGame.critterLock) {
            if(this.pendingSprites.size() > 0) {
                for(i = 0; i < this.pendingSprites.size(); ++i) {
                    EnemySpawner.addSprite(this.pendingSprites.elementAt(i));
                }

                this.pendingSprites.removeAllElements();
            }
        }
    }

    /**
     * Builds a new game that replaces critter; its constructor also repoints instance.
     */
    public static void create() {
        SurviveGame.critter = new SurviveGame();
    }

    @Override
    public void onEvent(int eventId, Object[] args) {
        // While the table applies, only kills of the phase's target type countedTypes[phase - 1] count
        // toward the phase. Afterwards every kill counts.
        if(eventId == SequenceCounter.sequence) {
            Enemy enemy = ((Enemy)args[0]);
            // killCount and enemyCount change on every kill event, whatever the enemy type.
            ++this.killCount;
            --this.enemyCount;
            if(PathTables.killTargets != null && this.phase < PathTables.killTargets.length) {
                if(PathTables.countedTypes[this.phase - 1] == enemy.typeId) {
                    ++this.phaseKills;
                }
            }
            else {
                ++this.phaseKills;
            }

            // Score is the enemy type's exp. From phase killTargets.length on, it gains 10% of exp
            // for each phase past that length. With length 3, phase 5 and exp 40, the bonus is (5
            // - 3) * 10 * 40 / 100 = 8, for a score of 48.
            int score = EnemySpawner.getEnemyConfig(enemy.typeId).exp;
            if(PathTables.killTargets != null && this.phase >= PathTables.killTargets.length) {
                score += (this.phase - PathTables.killTargets.length) * 10 * score / 100;
            }

            this.killScore += (((long)score));
        }
    }

    /**
     * Builds one enemy at a random spot just outside the map and queues it. Sides 1 to 4 are the
     * four corners, within 40 px beyond the edges. Sides 5 to 8 lie along the left, top, right and
     * bottom edges. Any other value leaves the spot at (0,0).
     */
    @Override
    public void spawnEnemy() {
        int spawnY;
        int side = ViewUtil.randomInRange(1, 8);
        int spawnX = 0;
        // pick a spot just outside one of the map's edges or corners
        if(side == 1) {
            spawnX = ViewUtil.randomInRange(-40, 0);
            spawnY = ViewUtil.randomInRange(-40, 0);
        }
        else if(side == 2) {
            spawnX = ViewUtil.randomInRange(GameScreen.instance.battleScreen.player.tileMap.getMapWidth(), GameScreen.instance.battleScreen.player.tileMap.getMapWidth() + 40);
            spawnY = ViewUtil.randomInRange(-40, 0);
        }
        else if(side == 3) {
            spawnX = ViewUtil.randomInRange(-40, 0);
            spawnY = ViewUtil.randomInRange(GameScreen.instance.battleScreen.player.tileMap.getMapHeight(), GameScreen.instance.battleScreen.player.tileMap.getMapHeight() + 40);
        }
        else if(side == 4) {
            spawnX = ViewUtil.randomInRange(GameScreen.instance.battleScreen.player.tileMap.getMapWidth(), GameScreen.instance.battleScreen.player.tileMap.getMapWidth() + 40);
            spawnY = ViewUtil.randomInRange(GameScreen.instance.battleScreen.player.tileMap.getMapHeight(), GameScreen.instance.battleScreen.player.tileMap.getMapHeight() + 40);
        }
        else if(side == 5) {
            spawnX = ViewUtil.randomInRange(-40, 0);
            spawnY = ViewUtil.randomInRange(0, GameScreen.instance.battleScreen.player.tileMap.getMapHeight());
        }
        else if(side == 6) {
            spawnX = ViewUtil.randomInRange(0, GameScreen.instance.battleScreen.player.tileMap.getMapWidth());
            spawnY = ViewUtil.randomInRange(-40, 0);
        }
        else if(side == 7) {
            spawnX = ViewUtil.randomInRange(GameScreen.instance.battleScreen.player.tileMap.getMapWidth(), GameScreen.instance.battleScreen.player.tileMap.getMapWidth() + 40);
            spawnY = ViewUtil.randomInRange(0, GameScreen.instance.battleScreen.player.tileMap.getMapHeight());
        }
        else if(side == 8) {
            spawnX = ViewUtil.randomInRange(0, GameScreen.instance.battleScreen.player.tileMap.getMapWidth());
            spawnY = ViewUtil.randomInRange(GameScreen.instance.battleScreen.player.tileMap.getMapHeight(), GameScreen.instance.battleScreen.player.tileMap.getMapHeight() + 40);
        }
        else {
            spawnY = 0;
        }

        int direction = ViewUtil.randomInRange(0, 3);
        int enemyType = 0;
        if(PathTables.spawnChances != null) {
            // Rows past the end of spawnChances reuse the last row. Each chance is rolled separately,
            // the last success wins, and if none succeeds the type falls back to 100.
            int[] chances = PathTables.spawnChances[(this.phase > PathTables.spawnChances.length ? PathTables.spawnChances.length : this.phase) - 1];
            int picked = 0;
            int i = 0;
            while(true) {
                if(i >= chances.length) {
                    break;
                }

                if(ViewUtil.randomInRange(1, 100) <= chances[i]) {
                    picked = PathTables.spawnTypes[i];
                }

                ++i;
            }

            enemyType = picked;
        }

        // A picked type of 0 (no table, or no roll succeeded) becomes type 100.
        enemyType = enemyType == 0 ? 100 : enemyType;
        Enemy enemy = new Enemy(enemyType, spawnX, spawnY, direction, 3);
        enemy.setMaxRange(0x7FFF);
        enemy.setSightRange(0x7FFF);
        if(PathTables.killTargets != null && this.phase >= PathTables.killTargets.length) {
            // Health grows by initialHealth/100 per phase beyond killTargets.length + 1. With
            // initialHealth 1000 and two such phases, this adds 20, and current health is set to
            // the new max.
            int extraPhases = this.phase - PathTables.killTargets.length - 1;
            if(extraPhases > 0) {
                enemy.health = enemy.maxHealth += (enemy.initialHealth * extraPhases) / 100;
            }

            // The same factor scales speed, and like health it applies only when positive.
            int speedPhases = this.phase - PathTables.killTargets.length - 1;
            if(speedPhases > 0) {
                enemy.pathSpeed += (enemy.startSpeed * speedPhases) / 100;
            }
        }

        // The quota stops at 0, and a quota of -1 is left as it is, so unlimited mode never counts
        // down.
        this.queueSprite(enemy);
        ++this.enemyCount;
        if(this.spawnQuota > 0) {
            --this.spawnQuota;
        }

        this.flushPending();
    }

    /**
     * Returns false only when the request failed. On success the body is parsed as UTF-8 JSON with
     * "result" and "msg". A parse error is printed and passed to PathManager.requestGo, and true
     * is returned.
     */
    @Override
    public boolean onResponse(int requestId, boolean success, String info, byte[] data) {
        if(success) {
            try {
                JsonObject response = new JsonObject(new String(data, "UTF-8"));
                int result = response.getInt("result");
                String message = response.getString("msg");
                // Only the stateIdle result clears awaitingName and resumes the game. On that path
                // the player name is cached in GameState.cachedText when none is cached yet and a
                // name was entered, so later saves upload without a prompt. For other results
                // awaitingName keeps its value.
                if(result == StateCodes.stateIdle) {
                    GameState.splitMoney();
                    GameState.splitDiamonds();
                    BillingBridge.platform.dismissDialog();
                    if(CommonUtil.isNullOrEmpty(GameState.cachedText) && !CommonUtil.isNullOrEmpty(this.playerName)) {
                        GameState.cachedText = this.playerName;
                        BillingBridge.platform.showMessage(message);
                    }

                    this.awaitingName = false;
                }
                else if(result == StateCodes.stateNineteen) {
                    BillingBridge.platform.showMessage(message);
                }
                else if(result == StateCodes.stateEighteen) {
                    BillingBridge.platform.showMessage(message);
                }
                else {
                    BillingBridge.platform.showMessage(message);
                }

                return true;
            }
            catch(Exception e) {
                e.printStackTrace();
                PathManager.requestGo(e.toString());
                return true;
            }
        }

        return false;
    }

    /**
     * Draws four labeled rows 16 px apart: survive time, phase kills over target, total kills and
     * live enemies. The target uses the table entry only while it applies and is positive;
     * otherwise it uses defaultKillTarget.
     */
    public void drawHud(Graphics g, int x, int y) {
        CommonUtil.drawOutlinedText(g, "Live time:", x, y, 0xFFFFFF, 0, 20);
        ViewUtil.drawNumber(g, 5, ((int)this.surviveTime), x, y, 17);
        CommonUtil.drawOutlinedText(g, "Kill target:", x, y + 16, 0xFFFFFF, 0, 20);
        if(PathTables.killTargets != null && this.phase < PathTables.killTargets.length && PathTables.killTargets[this.phase - 1] > 0) {
            ViewUtil.drawText(g, 6, this.phaseKills + "/" + PathTables.killTargets[this.phase - 1], x, y + 16, 17);
        }
        else {
            ViewUtil.drawText(g, 6, this.phaseKills + "/" + this.defaultKillTarget, x, y + 16, 17);
        }

        CommonUtil.drawOutlinedText(g, "Total killed:", x, y + 32, 0xFFFFFF, 0, 20);
        ViewUtil.drawNumber(g, 6, ((int)this.killCount), x, y + 32, 17);
        CommonUtil.drawOutlinedText(g, "Enemy count:", x, y + 48, 0xFFFFFF, 0, 20);
        ViewUtil.drawNumber(g, 6, this.enemyCount, x, y + 48, 17);
    }

    /**
     * Kind 1 builds {1, amount} and ignores itemId. Kind 2 builds {2, itemId, amount}. Any other
     * kind queues a null entry at (0,0).
     */
    public void queueSpawn(int kind, int itemId, int amount, int x, int y) {
        int[] entry;
        if(kind == 1) {
            entry = new int[] { 1, amount };
        }
        else {
            if(kind == 2) {
                entry = new int[] { 2, itemId, amount };
            }
            else {
                entry = null;
                x = 0;
                y = 0;
            }
        }

        ItemDropManager.queueDrop(new FallingDrop(entry, x, y, 0, 0, false));
    }

    /**
     * Reads the fields written by saveState; a missing key throws, and the exception is printed
     * and swallowed. box_pos is a flat list of (itemId, x, y) triples. A trailing partial triple
     * is skipped: with 7 values, i takes 0 and 3 and the seventh value is ignored.
     */
    public void restoreState(String data) {
        try {
            JsonObject json = new JsonObject(data);
            GameSave.loadTeamState(json, true);
            PathTables.mode = json.getInt("survive_id");
            this.phase = json.getInt("phase");
            this.surviveTime = json.getLong("survive_time");
            this.killCount = json.getLong("kill_amount");
            this.killScore = json.getLong("kill_score");
            JsonArray boxPos = json.optArray("box_pos");
            this.startGameTime = json.getString("start_game_time");
            short[] positions = null;
            for(int i = 0; boxPos != null && i < boxPos.length() - 2; i += 3) {
                positions = CommonUtil.concatShorts(positions, new short[] { ((short)boxPos.getInt(i)), ((short)boxPos.getInt(i + 1)), ((short)boxPos.getInt(i + 2)) });
            }

            for(int i = 0; positions != null && i < positions.length - 2; i += 3) {
                for(int j = 0; j < GameScreen2.mazeMap.sprites.length; ++j) {
                    Actor actor = GameScreen2.mazeMap.sprites[j];
                    // Every type-12 actor with attackPower 1 whose itemId matches the triple is
                    // moved to the saved position.
                    if(actor != null && actor.type == 12) {
                        PlayerUnit box = (PlayerUnit)actor;
                        if(box.attackPower == 1) {
                            short boxId = positions[i];
                            short boxX = positions[i + 1];
                            short boxY = positions[i + 2];
                            if(box.itemId == boxId) {
                                box.setPosition(boxX, boxY);
                            }
                        }
                    }
                }
            }

            // Moving the timer origin back by surviveTime makes the survive time continue from its
            // saved value. The start countdown is skipped, and a phase countdown runs instead.
            this.elapsedSeconds = System.currentTimeMillis() / 1000 - this.surviveTime;
            this.startDelayPending = false;
            this.phaseStarting = true;
            this.phaseStartTime = System.currentTimeMillis();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws nothing while the name prompt is pending. Otherwise it shows the start countdown, then
     * the phase countdown, or the HUD, and the level always. With 6500 ms left, the countdown
     * shows 6. surviveTime is updated only here, so saveState records the value from the last HUD
     * frame.
     */
    public void drawOverlay(Graphics g) {
        long remaining;
        if(this.awaitingName) {
            return;
        }

        if(this.startDelayPending) {
            remaining = ((long)this.startDelayMs) - (System.currentTimeMillis() - this.startTime);
            if(remaining < (((long)0))) {
                remaining = 0;
            }

            g.drawImage(this.waitTimeImage, Screen.width / 2 - 38, 80, 9);
            ViewUtil.drawNumber(g, 6, ((int)(remaining / 1000)), Screen.width / 2 + 20, 85, 9);
        }
        else if(this.phaseStarting) {
            remaining = this.phaseDelayMs - (System.currentTimeMillis() - this.phaseStartTime);
            if(remaining < (((long)0))) {
                remaining = 0;
            }

            g.drawImage(this.waitTimeImage, Screen.width / 2 - 38, 80, 9);
            ViewUtil.drawNumber(g, 6, ((int)(remaining / 1000)), Screen.width / 2 + 20, 85, 9);
        }
        else {
            long nowSeconds = System.currentTimeMillis() / 1000;
            this.surviveTime = nowSeconds - this.elapsedSeconds;
            this.drawHud(g, this.hudX, this.hudY);
        }

        CommonUtil.drawOutlinedText(g, "Level:", Screen.width / 2 - 25, this.hudY, 0xFFFFFF, 0, 17 | 1);
        ViewUtil.drawNumber(g, 5, this.phase, Screen.width / 2 + 10, this.hudY, 17);
    }

    /**
     * Saves the phase, counters, currency values and the positions of type-12 actors with
     * attackPower 1 as (itemId, x, y) triples, the same layout restoreState reads. With a cached
     * name the JSON is uploaded at once; otherwise awaitingName pauses the game while the player
     * is asked for a name.
     */
    public void saveState() {
        try {
            JsonObject json = new JsonObject();
            GameSave.writeTeamState(json);
            json.putInt("survive_id", PathTables.mode);
            json.putInt("phase", this.phase);
            json.putLong("survive_time", this.surviveTime);
            json.putLong("kill_amount", this.killCount);
            json.putLong("kill_score", this.killScore);
            json.putInt("vip", GameState.vipLevel);
            json.putInt("used_money", GameState.moneyOffset);
            json.putInt("used_diamond", GameState.diamondOffset);
            json.put("start_game_time", this.startGameTime);
            json.putInt("buy_money", GameState.buyMoney);
            json.putInt("buy_diamond", GameState.buyDiamond);
            int[] boxes = null;
            int i = 0;
            while(i < GameScreen2.mazeMap.sprites.length) {
                Actor actor = GameScreen2.mazeMap.sprites[i];
                if(actor != null && actor.type == 12 && (((PlayerUnit)actor).attackPower == 1)) {
                    boxes = CommonUtil.concatInts(boxes, new int[] { ((PlayerUnit)actor).itemId, ((int)actor.posX), ((int)actor.posY) });
                }

                ++i;
            }

            if(boxes != null) {
                json.put("box_pos", new JsonArray(boxes));
            }

            if(!CommonUtil.isNullOrEmpty(GameState.cachedText)) {
                NetworkClient.uploadSurviveSave(json.toString(), this);
                return;
            }

            this.awaitingName = true;
            BillingBridge.platform.requestInput("Input your name for ranking", new InputCallback() {
                @Override
                public void onCancel() {
                    // Cancelling closes the dialog and resumes the game without uploading this
                    // save.
                    BillingBridge.platform.dismissDialog();
                    SurviveGame.this.awaitingName = false;
                }

                @Override
                public void onInput(String name) {
                    try {
                        // The trimmed name is added as player_name, and the upload's reply goes to
                        // onResponse, which clears awaitingName on success.
                        SurviveGame.this.playerName = name.trim();
                        json.put("player_name", SurviveGame.this.playerName);
                        NetworkClient.uploadSurviveSave(json.toString(), SurviveGame.this);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
            PathManager.requestGo(e.toString());
        }
    }
}
