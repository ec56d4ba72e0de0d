package app.ui;

/**
 * Mutable statics, not constants. stateIdle defaults to 0.
 */
public class StateCodes {
    public static int stateIdle;
    public static int stateOne = 1;
    public static int stateTwo = 2;
    public static int stateThree = 3;

    public static int stateSix = 6;

    public static int stateEight = 8;

    public static int stateThirteen = 13;

    public static int stateEighteen = 18;
    public static int stateNineteen = 19;
    public static int stateTwenty = 20;
    public static int stateTwentyOne = 21;
    public static int stateTwentyTwo = 22;
    public static int stateTwentyThree = 23;
    public static int stateTwentyFour = 24;
    public static int stateTwentyFive = 25;

    /**
     * Result codes of the game-server lookup reply (GameServerClient.onResponse); success there is
     * stateIdle. The tree does not show their values, so these are chosen: 1 = every server full,
     * 2 = refused with a message in "msg". The stand-in server answers with the same codes.
     */
    public static int serverFull = 1;
    public static int errorMessage = 2;
}
