package app.ui;

/**
 * Values of the "result" field of the game server's replies. The game's own values are not in the code except
 * that success is 0 (StateCodes.stateIdle is tested as success on the same replies); the others are chosen here,
 * and the stand-in game server uses the same table. Other codes the client tests are in StateCodes
 * (13 story save accepted, 18/19 name rejected, 24 purchase already processed).
 */
public class ResultCode {
    /** The request succeeded. */
    public static final int ok = 0;
    /** The request failed; "msg" says why. */
    public static final int failed = 1;
    /** SURVIVE_LOAD: the player has no survival record. */
    public static final int noRecord = 2;
    /** LOGIN: the account is banned. */
    public static final int banned = 3;
    /** LOGIN_GOOGLE/APPLE_ACCOUNT: the account is already bound to another player; the reply names that player. */
    public static final int alreadyBound = 4;
    /** LOGIN_GOOGLE_ACCOUNT: bound, with a message to show. */
    public static final int googleBindResult = 5;
    /** LOGIN_APPLE_ACCOUNT: bound, with a message to show. */
    public static final int appleBindResult = 7;
}
