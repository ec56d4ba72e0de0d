/*
 * Spawns enemies into the maze map from tab-separated scene tables and keeps a once-loaded table
 * of enemy configs keyed by id. spawnScene reads and caches each scene's rows, checks their phase
 * and event conditions, and places units at random spots inside each row's area; on replays or in
 * two special scenes it also rolls replacement variants. createSprite picks QteBattle when a
 * config has a positive qteType, so until loadEnemyConfigs has run every sprite is a plain Enemy.
 * Other helpers test for live enemies, remove sprites, and stop all paths.
 */
package app.ui;

import java.util.HashMap;
import app.core.Actor;
import app.core.CommonUtil;

public class EnemySpawner {

    public static HashMap<Integer, UnitStats> enemyConfigs;

    public static void spawnScene(int sceneNum) {
        short[][] spawnEntries;
        short[] spawnArea;
        short[] requiredEvents;
        int currentStage;

        // Sanity check
        if (GameDataLoader.cachedBattleData == null) {
            return;
        }

        // The flag is consumed here: one spawnScene call is skipped and the flag is reset.
        if (GameSave.mazeUnlocked) {
            GameSave.mazeUnlocked = false;
            return;
        }

        int[] requiredPhases;
        String[][] sceneData;

        // Check if scene data is already cached
        if (GameDataLoader.cachedBattleData.containsKey(sceneNum)) {
            sceneData = GameDataLoader.cachedBattleData.get(sceneNum);
        } else {
            // Load scene data from resources and cache it
            sceneData = CommonUtil.getStringMatrixLines(
                            GameDataLoader.enemyAreaText,
                            "scene" + sceneNum + ":",
                            "scene" + sceneNum + "End",
                            "\t");
            if (sceneData != null) {
                GameDataLoader.cachedBattleData.put(sceneNum, sceneData);
            }
        }

        // Spawn initial enemies for this scene
        for (int entryIdx = 0; sceneData != null && entryIdx < sceneData.length; entryIdx++) {
            // Column 2 holds "type,count" pairs split by "|", column 4 the area as x,y,w,h,
            // columns 6 and 7 the required phases and events (the literal 0 becomes null), and
            // column 8 the random-count flag.
            spawnEntries = CommonUtil.getShortMatrix(sceneData[entryIdx][2], "|", ",");
            spawnArea = CommonUtil.getShortArray(sceneData[entryIdx][4], ",");
            requiredPhases = sceneData[entryIdx][6].equals("0") ? null : CommonUtil.getIntArray(sceneData[entryIdx][6], ",");
            requiredEvents = sceneData[entryIdx][7].equals("0") ? null : CommonUtil.getShortArray(sceneData[entryIdx][7], ",");
            byte isRandomCount = CommonUtil.parseByte(sceneData[entryIdx][8]);
            for (int j = 0; j < spawnEntries.length; j++) {
                short monsterType = spawnEntries[j][0];
                // The phase and event conditions belong to the row, yet they are checked again for
                // every pair.
                if (ScriptRunner.phaseMatches(requiredPhases) && ScriptRunner.allEventIdsDone(requiredEvents)) {
                    int spawnCount = spawnEntries[j][1];
                    if (isRandomCount == 1) {
                        // Extra count ranges over 0 to min(gamePhase+1, 7) minus 1: gamePhase 2
                        // adds 0 to 2, and gamePhase 10 adds 0 to 6.
                        int maxPhase = GameSave.gamePhase + 1;
                        if (maxPhase > 7) {
                            maxPhase = 7;
                        }
                        int addCount=(int) (maxPhase * Math.random());
                        spawnCount += addCount;
                    }
                    // Each unit is placed at a random point in the row's area facing a random
                    // direction 0 to 3; Cheats.disabled being true suppresses the spawn.
                    for (int k = 0; spawnCount > 0 && k < spawnCount; k++) {
                        short localX = (short) ViewUtil.randomInRange(spawnArea[0], spawnArea[0] + spawnArea[2]);
                        short localY = (short) ViewUtil.randomInRange(spawnArea[1], spawnArea[1] + spawnArea[3]);
                        int direction = (int) (Math.random() * 4.0);
                        if (!Cheats.disabled) {
                            spawnSprite(monsterType, localX, localY, direction, false);
                        }
                    }
                }
            }
            // Replacement variants only on replays or in the stage's special scenes
            if (GameSave.repeatPlayCount > 0 || ((currentStage = GameState2.stage) == 1 && sceneNum == 78) || (currentStage == 2 && sceneNum == 75)) {
                for (int j = 0; j < spawnEntries.length; j++) {
                    short monsterType = spawnEntries[j][0];
                    if (!ScriptRunner.phaseMatches(requiredPhases) || !ScriptRunner.allEventIdsDone(requiredEvents)) continue;
                    for (int k = 0; k < GameConfig.randReplaceEnemys.length; k++) {
                        if (GameConfig.randReplaceEnemys[k][0] != monsterType) continue;
                        // Index 0 of a replacement row is the base type itself, so drawing it
                        // spawns nothing. Example: row {5, 20, 21} with rates {30, 10} picks index
                        // 1 one time in three, then spawns type 20 if the 0 to 99 roll is below
                        // 30.
                        int replaceIdx = (int) (Math.random() * (double) GameConfig.randReplaceEnemys[k].length);
                        // One replacement roll is made per matching row and pair, whatever the
                        // pair's count.
                        if (replaceIdx <= 0 || (int) (Math.random() * 100.0) >= GameConfig.randReplaceRate[k][replaceIdx - 1]) continue;
                        short localX = (short) ViewUtil.randomInRange(spawnArea[0], spawnArea[2] + spawnArea[0]);
                        short localY = (short) ViewUtil.randomInRange(spawnArea[1], spawnArea[3] + spawnArea[1]);
                        int direction = (int) (Math.random() * 4.0);
                        if (!Cheats.disabled) {
                            spawnSprite(GameConfig.randReplaceEnemys[k][replaceIdx], localX, localY, direction, false);
                        }
                    }
                }
            }
        }
        int level = Cheats.level;
    }

    public static Enemy spawnSprite(int spriteId, int x, int y, int direction, boolean flag) {
        Enemy sprite = createSprite(spriteId, x, y, direction, flag);
        addSprite(sprite);
        return sprite;
    }

    public static void addSprite(Enemy sprite) {
        GameScreen2.mazeMap.addSprite(sprite);
    }

    /**
     * With ids, reports whether any sprite is an Enemy of KIND_TWO, not on layer 10, whose typeId
     * equals one of the ids; with null it drops the id test, and an empty array gives false.
     */
    public static boolean hasMatchingSprite(String[] spriteIds) {
        int i;
        boolean flag = false;
        if (spriteIds != null) {
            for (i = 0; i < spriteIds.length; ++i) {
                for (int j = 0; GameScreen2.mazeMap.sprites != null && j < GameScreen2.mazeMap.sprites.length; ++j) {
                    Actor sprite = GameScreen2.mazeMap.sprites[j];
                    if (sprite == null || !(sprite instanceof Enemy) || sprite.kind != Actor.KIND_TWO || sprite.layer == 10 || ((Enemy) sprite).typeId != CommonUtil.parseInt(spriteIds[i])) continue;
                    flag = true;
                    // This break only leaves the inner loop; the outer loop keeps going but flag
                    // stays true.
                    break;
                }
            }
        } else {
            for (i = 0; GameScreen2.mazeMap.sprites != null && i < GameScreen2.mazeMap.sprites.length; ++i) {
                Actor sprite = GameScreen2.mazeMap.sprites[i];
                if (sprite == null || !(sprite instanceof Enemy)) continue;
                if (sprite.kind != Actor.KIND_TWO || sprite.layer == 10) continue;
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * locked is stored as blocked only on a QteBattle; a plain Enemy ignores it.
     */
    public static Enemy createSprite(int spriteId, int x, int y, int direction, boolean locked) {
        Enemy sprite = null;
        if (isSpecialEnemy(spriteId)) {
            sprite = new QteBattle(spriteId, x, y, direction, 0);
            ((QteBattle) sprite).blocked = locked;
        } else {
            sprite = new Enemy(spriteId, x, y, direction, 0);
        }
        return sprite;
    }

    public static UnitStats getEnemyConfig(int groupId) {
        // Returns null until loadEnemyConfigs has filled the map.
        if (enemyConfigs != null) {
            return enemyConfigs.get(groupId);
        }
        return null;
    }

    public static boolean isSpecialEnemy(int groupId) {
        UnitStats config = EnemySpawner.getEnemyConfig(groupId);
        // A missing config counts as a normal enemy.
        if (config == null || config.qteType <= 0) {
            return false;
        }
        return true;
    }

    public static void loadEnemyConfigs() {
        // Loads only while the map is null; if the text yields no rows the map stays empty and is
        // never read again.
        if (enemyConfigs == null) {
            enemyConfigs = new HashMap<>();
            String[][] stringMatrixLines = CommonUtil.getStringMatrixLines(
                            CommonUtil.loadText("global_conf", "/data/enemy.txt"),
                            "enemy:",
                            "enemyEnd",
                            "\t");
            for (int i = 0; stringMatrixLines != null && i < stringMatrixLines.length; ++i) {
                UnitStats enemyConfig = new UnitStats();
                // Each row must have 33 tab-separated columns (0 to 32), read in this fixed order.
                enemyConfig.id = CommonUtil.parseShort(stringMatrixLines[i][0]);
                enemyConfig.name = stringMatrixLines[i][1];
                enemyConfig.frameIds = CommonUtil.getIntArray(stringMatrixLines[i][2], ",");
                enemyConfig.hp = CommonUtil.parseInt(stringMatrixLines[i][3]);
                enemyConfig.attack = CommonUtil.parseInt(stringMatrixLines[i][4]);
                enemyConfig.defense = CommonUtil.parseInt(stringMatrixLines[i][5]);
                enemyConfig.aniPath = stringMatrixLines[i][6];
                enemyConfig.speed = CommonUtil.parseInt(stringMatrixLines[i][7]);
                enemyConfig.sightRange = CommonUtil.parseInt(stringMatrixLines[i][8]);
                enemyConfig.attackRange = CommonUtil.parseInt(stringMatrixLines[i][9]);
                enemyConfig.attackDelay = CommonUtil.parseInt(stringMatrixLines[i][10]);
                enemyConfig.exp = CommonUtil.parseInt(stringMatrixLines[i][11]);
                enemyConfig.money = CommonUtil.parseInt(stringMatrixLines[i][12]);
                enemyConfig.dropRate = CommonUtil.parseInt(stringMatrixLines[i][13]);
                enemyConfig.dropItem = CommonUtil.parseInt(stringMatrixLines[i][14]);
                enemyConfig.moveMode = CommonUtil.parseInt(stringMatrixLines[i][15]);
                enemyConfig.attackMode = CommonUtil.parseInt(stringMatrixLines[i][16]);
                enemyConfig.qteType = CommonUtil.parseInt(stringMatrixLines[i][17]);
                enemyConfig.deathSound = CommonUtil.parseInt(stringMatrixLines[i][18]);
                enemyConfig.hitSound = CommonUtil.parseInt(stringMatrixLines[i][19]);
                enemyConfig.boss = CommonUtil.parseBoolean(stringMatrixLines[i][20]);
                enemyConfig.skill = CommonUtil.parseInt(stringMatrixLines[i][21]);
                enemyConfig.flying = CommonUtil.parseBoolean(stringMatrixLines[i][22]);
                enemyConfig.skillIds = CommonUtil.getIntArray(stringMatrixLines[i][23], ",");
                enemyConfig.skillRates = CommonUtil.getIntArray(stringMatrixLines[i][24], ",");
                enemyConfig.summonId = CommonUtil.parseInt(stringMatrixLines[i][25]);
                enemyConfig.summonCount = CommonUtil.parseInt(stringMatrixLines[i][26]);
                enemyConfig.summonDelay = CommonUtil.parseInt(stringMatrixLines[i][27]);
                enemyConfig.escapeHp = CommonUtil.parseInt(stringMatrixLines[i][28]);
                enemyConfig.armor = CommonUtil.parseInt(stringMatrixLines[i][29]);
                enemyConfig.stunImmune = CommonUtil.parseBoolean(stringMatrixLines[i][30]);
                enemyConfig.resistances = CommonUtil.getIntArray(stringMatrixLines[i][31], ",");
                enemyConfig.weaknesses = CommonUtil.getIntArray(stringMatrixLines[i][32], ",");
                // The id is parsed as a short; a repeated id replaces the earlier config.
                enemyConfigs.put((int) enemyConfig.id, enemyConfig);
            }
        }
    }

    public static void removeSprite(Enemy sprite) {
        // Removes from both the main list and the back list, so the sprite disappears wherever it
        // was held.
        GameScreen2.mazeMap.removeSprite(sprite);
        GameScreen2.mazeMap.removeBackSprite(sprite);
    }

    public static void updateAllSprites() {
        for (int i = 0; GameScreen2.mazeMap.sprites != null && i < GameScreen2.mazeMap.sprites.length; ++i) {
            Actor sprite = GameScreen2.mazeMap.sprites[i];
            if (sprite == null) continue;
            // Turrets are tested first, get clearPath and are skipped; other Enemy sprites get
            // stopPath.
            if (sprite instanceof TurretUnit) {
                ((TurretUnit) sprite).clearPath();
                continue;
            }
            if (!(sprite instanceof Enemy)) continue;
            ((Enemy) sprite).stopPath();
        }
        // The extra list is handled the same way, but only for Enemy sprites.
        for (int i = 0; GameScreen2.mazeMap.extraSprites != null && i < GameScreen2.mazeMap.extraSprites.length; ++i) {
            Actor sprite = GameScreen2.mazeMap.extraSprites[i];
            if (sprite == null || !(sprite instanceof Enemy)) continue;
            ((Enemy) sprite).stopPath();
        }
    }
}
