package app.ui;

/**
 * Survive-mode tables for mode 1 (normal), switched in by PathTables.setMode(1). Row i belongs to
 * phase i + 1 (phaseLoot: row i to phase i + 2). SurviveGame reads them as:
 * spawnTypes enemy type ids that can spawn; spawnChances per phase the spawn chance (percent) of each spawnTypes
 * type; countedTypes per phase the enemy type whose kills count; killTargets per phase the kill target
 * (the table drives phases 1 .. length - 1, later phases need SurviveGame's default target);
 * spawnIntervals per phase the spawn interval in ms; phaseLoot per phase the loot dropped when it starts,
 * entries {1, amount} (loose money) or {2, itemId, amount} (boxed item).
 * Enemy types 100-102 and items 1 and 201 must exist in enemy.txt / item.txt.
 * A phase spawns as many enemies as its kill target and counts one type, so each phase spawns its
 * counted type alone. Phase 1's walkers fall to the 14 rounds a run starts with (the pistol's 12
 * and the 2 dropped beside it); each later phase drops a box of pistol rounds (item 1, 20 damage
 * a round) for its target with misses to spare. From phase 2 the enemies come about as fast as
 * the pistol fells them, aimed by a player with one pointer (the joystick, then Fire): a walker
 * every 8 s, a runner (twice as fast) every 7 s, a brute (five times a walker's health) every
 * 15 s.
 */
public class GridTableOne {
    public static int[] spawnTypes = { 100, 101, 102 };
    public static int[][] spawnChances = {
        { 100, 0, 0 },
        { 100, 0, 0 },
        { 0, 100, 0 },
        { 0, 0, 100 },
    };
    public static int[] countedTypes = { 100, 100, 101, 102 };
    public static int[] killTargets = { 2, 15, 20, 25, 30 };
    public static int[] spawnIntervals = { 1500, 8000, 7000, 15000, 900 };
    public static int[][][] phaseLoot = {
        { { 1, 50 }, { 2, 1, 100 } },
        { { 1, 80 }, { 2, 1, 120 } },
        { { 1, 100 }, { 2, 1, 700 }, { 2, 201, 200 } },
    };
}
