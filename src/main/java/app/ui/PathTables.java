package app.ui;

public class PathTables {
    public static int mode = 1;
    public static int[] tableA;
    public static int[][] tableB;
    public static int[] tableC;
    public static int[] tableD;
    public static int[] tableE;
    public static int[][][] tableF;

    /**
     * The six tables are switched together. Values other than 1 or 2 change mode only and leave
     * the previous tables in place.
     */
    public static void setMode(int newMode) {
        mode = newMode;
        if (newMode == 1) {
            tableA = GridTableOne.tableA;
            tableB = GridTableOne.tableB;
            tableC = GridTableOne.tableC;
            tableD = GridTableOne.tableD;
            tableE = GridTableOne.tableE;
            tableF = GridTableOne.tableF;
            return;
        }
        if (newMode == 2) {
            tableA = GridTableTwo.tableA;
            tableB = GridTableTwo.tableB;
            tableC = GridTableTwo.tableC;
            tableD = GridTableTwo.tableD;
            tableE = GridTableTwo.tableE;
            tableF = GridTableTwo.tableF;
        }
    }

    /**
     * Each call returns a new two-element array for types 1 and 2, and null for any other type.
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
