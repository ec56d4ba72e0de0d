/*
 * Switches six shared spawn and loot tables between the two GridTable sets by mode, and maps a
 * type to a fixed pair of icon ids.
 */
package app.ui;

public class PathTables {
    public static int mode = 1;
    public static int[] spawnTypes;
    public static int[][] spawnChances;
    public static int[] countedTypes;
    public static int[] killTargets;
    public static int[] spawnIntervals;
    public static int[][][] phaseLoot;

    /**
     * Modes other than 1 and 2 still change mode but keep whichever tables were assigned last;
     * until the first call all six tables are null.
     */
    public static void setMode(int newMode) {
        mode = newMode;
        if (newMode == 1) {
            spawnTypes = GridTableOne.spawnTypes;
            spawnChances = GridTableOne.spawnChances;
            countedTypes = GridTableOne.countedTypes;
            killTargets = GridTableOne.killTargets;
            spawnIntervals = GridTableOne.spawnIntervals;
            phaseLoot = GridTableOne.phaseLoot;
            return;
        }
        if (newMode == 2) {
            spawnTypes = GridTableTwo.spawnTypes;
            spawnChances = GridTableTwo.spawnChances;
            countedTypes = GridTableTwo.countedTypes;
            killTargets = GridTableTwo.killTargets;
            spawnIntervals = GridTableTwo.spawnIntervals;
            phaseLoot = GridTableTwo.phaseLoot;
        }
    }

    /**
     * Builds a new two-element array on every call; types other than 1 and 2 get null.
     */
    public static int[] getIconIds(int type) {
        if (type == 1) {
            return new int[]{201, 1};
        }
        if (type == 2) {
            return new int[]{200, 1};
        }
        return null;
    }
}
