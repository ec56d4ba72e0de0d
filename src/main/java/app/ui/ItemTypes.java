/*
 * Holds integer codes as public static fields, each set to the number its name spells, with no
 * field for 6. The fields are not final, so any code can reassign them, and a read sees the
 * current value rather than a compile-time constant.
 */
package app.ui;

public class ItemTypes {
    public static int codeTwentyEight = 28;

    public static int codeTwentyNine = 29;
    public static int codeThirty = 30;

    public static int codeOne = 1;
    public static int codeTwo = 2;
    public static int codeThree = 3;
    public static int codeFour = 4;
    public static int codeFive = 5;

    public static int codeSeven = 7;
    public static int codeEight = 8;
    public static int codeNine = 9;
    public static int codeTen = 10;
    public static int codeEleven = 11;
    public static int codeTwelve = 12;
    public static int codeThirteen = 13;
    public static int codeFourteen = 14;
    public static int codeFifteen = 15;
    public static int codeSixteen = 16;
    public static int codeSeventeen = 17;
    public static int codeEighteen = 18;
    public static int codeNineteen = 19;
    public static int codeTwenty = 20;
    public static int codeTwentyOne = 21;
    public static int codeTwentyTwo = 22;
    public static int codeTwentyThree = 23;
    public static int codeTwentyFour = 24;
    public static int codeTwentyFive = 25;
    public static int codeTwentySix = 26;
    public static int codeTwentySeven = 27;
}
