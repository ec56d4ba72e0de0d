/*
 * Holds the game's session, purchase and account state in static fields shared across the app; the
 * class is never instantiated. applyServerData fills balances, VIP, play modes and story flags
 * from a server reply. splitMoney and splitDiamonds store each balance as two counters (hundreds
 * and units for money, tens and units for diamonds) alongside a pending offset, and the
 * consistency checks compare those parts with the stored total. loadAccount and saveAccount read
 * and write the account identity as JSON through StorageUtils. deleteAccount asks the server to
 * remove the account and clears the local copy when the reply reports success.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.StorageUtils;
import json.JsonObject;
import net.ResponseCallback;

public class GameState {
    /**
     * Starts at 1, and resetState returns it to 1 and stageLimit to 10.
     */
    public static int stageIndex = 1;
    public static int stageLimit = 10;
    public static String textI = null;
    public static String textJ = null;
    public static int fbShare = 0;
    public static int fbShare2 = 0;
    public static int playerId = 0;
    public static String password = null;
    public static String cachedText = "";
    public static String googleUserName = null;
    public static String appleUserName = null;
    public static String currentStage = null;
    public static String statusText = null;
    public static int buyMoney = 0;
    public static int buyDiamond = 0;
    public static double charge = 0;
    public static int moneyOffset = 0;
    public static int diamondOffset = 0;
    public static int diamondTens = 0;
    public static int diamondUnits = 0;
    public static int moneyHundreds = 0;
    public static int moneyUnits = 0;
    public static int reliveCount = 0;
    public static int vipLevel = 0;
    public static int[] survivePlayModes = null;
    public static int[] drivePlayModes = null;
    public static int medalAmount = 0;
    public static boolean reloaded = false;
    public static int pendingW = 0;
    public static int pendingD = 0;
    public static boolean dirtyE = false;
    public static int coinCap = 100000;
    public static boolean story1Finished = false;
    public static boolean story2Unlocked = false;
    public static int gangCount = 0;
    public static String gangsName = null;
    public static int godLevel = 0;
    public static int maxRepeatCount = 0;
    /** Install source sent with every request ("source"); left out while empty. */
    public static String source = null;
    /** Title cover background (0 or 1), kept in the "cover" preference. */
    public static int coverIndex = 0;
    /** Set once the player has entered the game from the title menu. */
    public static boolean gameEntered = false;
    /** The player's maze rank, from the login reply ("maze_rank"). */
    public static int mazeRank = 0;
    /** New game plus: the next archive load keeps the gear but restarts the story (GameSave.applyFullSave). */
    public static boolean newGamePlus = false;

    /**
     * Zeroes both balances before re-splitting them, so every counter and offset becomes 0 and
     * both consistency checks hold. Account, VIP and story fields are left unchanged.
     */
    public static void resetState() {
        buyMoney = 0;
        buyDiamond = 0;
        splitMoney();
        splitDiamonds();
        stageIndex = 1;
        stageLimit = 10;
        currentStage = null;
    }

    /**
     * Persists the cleared values right away so that storage matches memory.
     */
    public static void clearAccount() {
        playerId = 0;
        password = null;
        googleUserName = null;
        appleUserName = null;
        saveAccount();
    }

    /**
     * If applyDiamondDelta changes the counters without changing buyDiamond, isDiamondConsistent
     * stays true only when the same amount is added here.
     */
    public static void addDiamondOffset(int offset) {
        diamondOffset += offset;
    }

    public static void addMoneyOffset(int offset) {
        moneyOffset += offset;
    }

    /**
     * Moves the stored total and the counters by the same amount, so consistency is kept. For
     * example, 37 plus 5 gives buyDiamond 42, tens 4 and units 2.
     */
    public static void addDiamonds(int amount) {
        buyDiamond += amount;
        applyDiamondDelta(amount);
    }

    /**
     * Rebuilds the counters from their sum. Java division truncates toward zero, so a sum of -13
     * gives tens -1 and units -3.
     */
    public static void applyDiamondDelta(int amount) {
        int total = diamondTens * 10 + diamondUnits + amount;
        diamondTens = total / 10;
        diamondUnits = total % 10;
    }

    /**
     * For example, buyDiamond 137 gives tens 13 and units 7. The offset is cleared because the
     * counters now match the total exactly.
     */
    public static void splitDiamonds() {
        diamondOffset = 0;
        diamondTens = buyDiamond / 10;
        diamondUnits = buyDiamond % 10;
    }

    // The split counters minus the pending offset must add up to the stored total.
    public static boolean isDiamondConsistent() {
        return diamondTens * 10 + diamondUnits - diamondOffset == buyDiamond;
    }

    /**
     * Uses the same rule as the diamond check with a base of 100. For example, buyMoney 250 is
     * held as hundreds 2 and units 50.
     */
    public static boolean isMoneyConsistent() {
        return moneyHundreds * 100 + moneyUnits - moneyOffset == buyMoney;
    }

    public static void splitMoney() {
        moneyOffset = 0;
        moneyHundreds = buyMoney / 100;
        moneyUnits = buyMoney % 100;
    }

    /**
     * Only raises the level; a value at or below the current one is ignored.
     */
    public static void raiseVipLevel(int level) {
        if (vipLevel < level) {
            vipLevel = level;
        }
    }

    /**
     * Allowed only while the share flag for the current GameState2.stage is still 0. Any stage
     * other than 1 or 2 gives false.
     */
    public static boolean canShareToFacebook() {
        if (GameState2.stage == 1 && fbShare == 0) {
            return true;
        }
        if (GameState2.stage == 2 && fbShare2 == 0) {
            return true;
        }
        return false;
    }

    public static boolean hasVip() {
        return vipLevel > 0;
    }

    /**
     * Nothing changes unless the reply has a "fortune" object, and "game_data" is read only inside
     * it. The balances are re-split here, so any pending offsets are dropped.
     */
    public static void applyServerData(JsonObject data) {
        JsonObject fortune = data.getJsonObject("fortune");
        if (fortune != null) {
            buyMoney = fortune.getInt("buy_money");
            buyDiamond = fortune.getInt("buy_diamond");
            splitMoney();
            splitDiamonds();
            reliveCount = fortune.getInt("relive");
            vipLevel = fortune.getInt("vip");
            charge = fortune.getDouble("charge");
            JsonObject gameData = data.getJsonObject("game_data");
            if (gameData != null) {
                survivePlayModes = CommonUtil.getIntArray(gameData.getString("survive_mode_open"), ",");
                drivePlayModes = CommonUtil.getIntArray(gameData.getString("drive_mode_open"), ",");
                medalAmount = gameData.getInt("medal_amount");
                maxRepeatCount = gameData.getInt("max_repeat_count");
                story1Finished = gameData.getBoolean("story1_finish");
                story2Unlocked = gameData.getBoolean("story2_unlock");
                gangCount = gameData.getInt("gangs");
                gangsName = gameData.getString("gangs_name");
                godLevel = gameData.getInt("god");
                fbShare = gameData.getInt("fb_share");
                fbShare2 = gameData.getInt("fb_share2");
            }
            reloaded = false;
        }
    }

    /**
     * When storage has no account, the fields keep their current values. On a parse error the
     * trace is printed, and fields read before the failure keep their new values.
     */
    public static void loadAccount() {
        String json = StorageUtils.getAccount();
        if (json != null) {
            try {
                JsonObject data = new JsonObject(json);
                playerId = data.getInt("playerId");
                password = data.getString("password");
                googleUserName = data.getString("google_user_name");
                appleUserName = data.getString("apple_user_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveAccount() {
        try {
            JsonObject data = new JsonObject();
            data.putInt("playerId", playerId);
            data.putString("password", password);
            data.putString("google_user_name", googleUserName);
            data.putString("apple_user_name", appleUserName);
            StorageUtils.saveAccount(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback returns true only when it has shown a reply message. Success clears and saves
     * the local account, and a failure result with a non-empty msg shows that msg. A failed
     * request, or a result with an empty msg, returns false and shows nothing here. A parse
     * exception shows the exception text and returns false.
     */
    public static void deleteAccount() {
        PathManager.requestTarget(LangText.localize("正在删除账户中，请稍等…"));
        NetworkClient.deleteAccount(new ResponseCallback() {
            @Override
            public boolean onResponse(int name, boolean success, String host, byte[] data) {
                if (success) {
                    try {
                        String json = new String(data, "UTF-8");
                        JsonObject response = new JsonObject(json);
                        int result = response.getInt("result");
                        String msg = response.getString("msg");
                        if (result == ResultCode.ok) {
                            clearAccount();
                            PathManager.requestAction(LangText.localize(msg), (byte) 8);
                            return true;
                        } else if (!CommonUtil.isNullOrEmpty(msg)) {
                            PathManager.requestPath(LangText.localize(msg), true);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PathManager.requestPath(e.toString(), true);
                    }
                }
                return false;
            }
        });
    }
}
