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
}
