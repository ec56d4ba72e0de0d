package app.ui;

/**
 * Survive-mode tables for mode 2 (hard), switched in by PathTables.setMode(2): the same layout as
 * GridTableOne and its phase 1, then more enemies and higher kill targets; shorter spawn intervals
 * (runners from phase 2), and boxes of rounds to match.
 */
public class GridTableTwo {
    public static int[] spawnTypes = { 100, 101, 102 };
    public static int[][] spawnChances = {
        { 100, 0, 0 },
        { 0, 100, 0 },
        { 0, 100, 0 },
        { 0, 0, 100 },
    };
    public static int[] countedTypes = { 100, 101, 101, 102 };
    public static int[] killTargets = { 2, 20, 30, 40, 50 };
    public static int[] spawnIntervals = { 1000, 6000, 5500, 12000, 600 };
    public static int[][][] phaseLoot = {
        { { 1, 80 }, { 2, 1, 120 } },
        { { 1, 120 }, { 2, 1, 180 } },
        { { 1, 150 }, { 2, 1, 1100 }, { 2, 201, 300 } },
    };
}
