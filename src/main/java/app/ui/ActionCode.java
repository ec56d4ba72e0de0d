package app.ui;

/**
 * Action codes of the HTTP requests (the "act" field of every request body, see NetworkClient; the reply's
 * callback gets the same code). The game's own values are not in the code; these are chosen here, and the
 * stand-in game server uses the same table. Fixed by callers: STORY_SAVE 9 and UPLOAD_DRIVE_SCORE 17
 * (HttpRequestWorker's pending pair, ItemTypes.codeNine/codeSeventeen), STORY_LOAD 10 (GameSave, ItemTypes.codeTen),
 * BILLING 14 (BillingManager, ItemTypes.codeFourteen), GET_PLAYER_INFO 15 (GameFlow, ItemTypes.codeFifteen) and
 * the share reward 28 (ShopItemView, ItemTypes.codeTwentyEight).
 */
public class ActionCode {
    public static final int GET_ANNOUNCEMENT = 1;
    public static final int CHECK_APP_VER = 2;
    public static final int CHECK_FULL_RES_VER = 3;
    public static final int CHECK_LANG_RES_VER = 4;
    public static final int LOGIN = 5;
    public static final int DOWNLOAD_GAME_FILE = 6;
    public static final int SURVIVE_LOAD = 7;
    public static final int SURVIVE_SAVE = 8;
    public static final int STORY_SAVE = 9;
    public static final int STORY_LOAD = 10;
    public static final int DELETE_SURVIVE_RECORD = 11;
    public static final int DELETE_ACCOUNT = 12;
    public static final int BAN = 13;
    public static final int BILLING = 14;
    public static final int GET_PLAYER_INFO = 15;
    public static final int GET_DRIVE_RANKING = 16;
    public static final int UPLOAD_DRIVE_SCORE = 17;
    public static final int UPLOAD_NICK_NAME = 18;
    public static final int GET_SURVIVE_RANKING = 19;
    public static final int LOGIN_GOOGLE_ACCOUNT = 20;
    public static final int LOGIN_APPLE_ACCOUNT = 21;
    public static final int GET_MULTI_KILL_RANKING = 22;
    public static final int GET_MULTI_SERVER = 23;
    public static final int UPLOAD_FIREBASE_TOKEN = 24;
    public static final int ONLINE = 25;
    public static final int GET_MAZE_RANKING = 26;
    public static final int HEART_BEAT = 27;
    /** Reward for sharing to Facebook (the reply carries "diamond"); sent by Platform.shareVideo/shareImage. */
    public static final int SHARE_REWARD = 28;
    public static final int CLICK_BUY_CONTROLLER = 29;
}
