/*
 * Sends the game's client requests to a server through one shared HttpRequestWorker. Every public
 * send method follows the same path: it builds a JsonObject with an "act" code, calls
 * addCommonParams to add the shared identity, version and session fields, and copies the act code,
 * a name string, the UTF-8 body and an optional callback into a RecordData. It then points the
 * worker at Cheats.mainUrl or Cheats.altUrl and enqueues the request. connect() must run first to
 * create the worker. The static busy flag, the pendingActs array and the sequence counter are the
 * state shared between calls.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import app.core.ResourceLoader;
import json.JsonObject;
import net.ResponseCallback;
import platform.BillingBridge;

public class NetworkClient {

    /**
     * Shared worker for every request. It stays null until connect() runs, so a send made earlier
     * throws inside its try block, only prints the stack trace, and queues nothing.
     */
    static HttpRequestWorker connection;
    /**
     * Many of the send methods set this to true, but nothing in this class sets it back to false
     * except setBusy, so callers must clear it themselves once a response arrives.
     */
    static boolean busy;
    /**
     * Act codes that currently have a request in flight. uploadStorySave adds its code here, and
     * isPending reads it so a second upload is skipped while the first is still pending.
     */
    public static int[] pendingActs;
    /**
     * Value sent as "sn" in the next request. addCommonParams raises it by one each time it builds
     * a body.
     */
    public static int sequence = 1;

    /**
     * This is the only place in the class that can set busy back to false.
     */
    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    public static boolean isBusy() {
        return busy;
    }

    /**
     * Used by uploadDriveScore and uploadStorySave to skip sending when their act code is already
     * registered in pendingActs.
     */
    public static boolean isPending(int actCode) {
        return CommonUtil.containsInt(pendingActs, actCode);
    }

    /**
     * Each call builds a new worker and replaces the reference, so requests still queued on the
     * old worker stay with that one. The worker's base URL is set before start2 runs.
     */
    public static void connect() {
        connection = new HttpRequestWorker();
        connection.setBaseUrl(Cheats.mainUrl);
        connection.start2();
    }

    public static void getAnnouncement(ResponseCallback callback) {
        // busy is set before the try block, so it stays true even when building or enqueuing the
        // request fails.
        busy = true;
        try {
            int act = ActionCode.GET_ANNOUNCEMENT;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_GET_ANNOUNCEMENT";
            // getBytes with a charset name declares a checked UnsupportedEncodingException, which
            // is one reason the body is built inside this try block.
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            // The base URL is set again before every enqueue because login, sendBilling and
            // downloadGameFile switch the shared worker to altUrl.
            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the common fields. The server's answer about the app version reaches the caller
     * through the callback.
     */
    public static void checkAppVersion(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.CHECK_APP_VER;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_CHECK_APP_VER";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the hash of the full resource set so the server can tell whether that set is out of
     * date.
     */
    public static void checkFullResVersion(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.CHECK_FULL_RES_VER;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            // ResourceLoader.getFullMd5() is read at call time, so the hash sent matches the
            // resources loaded at that moment.
            jsonObject.putValue("res_md5", ResourceLoader.getFullMd5());

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_CHECK_FULL_RES_VER";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors checkFullResVersion but sends the language resource hash, and it does not set busy.
     */
    public static void checkLangResVersion(ResponseCallback callback) {
        try {
            int act = ActionCode.CHECK_LANG_RES_VER;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            jsonObject.putValue("res_md5", ResourceLoader.getLangMd5());

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_CHECK_LANG_RES_VER";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void login(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.LOGIN;
            // Device info is collected before the body is built. If this call throws, nothing is
            // sent and busy stays true.
            JsonObject deviceInfo = BillingBridge.platform.collectDeviceInfo();

            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            // The password from GameState goes into the body next to the device info.
            jsonObject.putValue("password", GameState.password);
            jsonObject.putValue("device_info", deviceInfo);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_LOGIN";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            // Login is one of the three requests sent to altUrl instead of mainUrl.
            connection.setBaseUrl(Cheats.altUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the stored survive-mode record. It does not touch busy.
     */
    public static void loadSurvive(ResponseCallback callback) {
        try {
            int act = ActionCode.SURVIVE_LOAD;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_SURVIVE_LOAD";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadStory(int page, ResponseCallback callback) {
        try {
            int act = ActionCode.STORY_LOAD;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            // The page argument is sent under the key "slot", which is the same key
            // uploadStorySave uses for its page number.
            jsonObject.putInt("slot", page);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_STORY_LOAD";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the common fields. The account to delete is identified by the player_id and token
     * that addCommonParams adds.
     */
    public static void deleteAccount(ResponseCallback callback) {
        try {
            int act = ActionCode.DELETE_ACCOUNT;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_DELETE_ACCOUNT";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a finished purchase to the server. Unlike the other requests that carry data, this
     * one takes the order id, purchase token and product from its arguments.
     */
    public static void sendBilling(String orderId, String purchaseToken, ChannelInfo product, ResponseCallback callback) {
        try {
            int act = ActionCode.BILLING;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            jsonObject.putValue("order_id", orderId);
            // Only the product's index is sent. A null product throws here, so nothing is sent.
            jsonObject.putInt("product_id", product.index);
            // game_mode is read from GameSave at send time; the caller does not pass it in.
            jsonObject.putInt("game_mode", GameSave.currentMode);
            jsonObject.putValue("purchase_token", purchaseToken);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_BILLING";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            // Billing goes to altUrl, like login and downloadGameFile.
            connection.setBaseUrl(Cheats.altUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets busy and sends to altUrl. Apart from the common fields it has no parameters.
     */
    public static void downloadGameFile(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.DOWNLOAD_GAME_FILE;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_DOWNLOAD_GAME_FILE";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.altUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No callback is attached to this request, so the caller gets no response from it.
     */
    public static void deleteSurviveRecord() {
        try {
            int act = ActionCode.DELETE_SURVIVE_RECORD;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_DELETE_SURVIVE_RECORD";
            request.body = jsonObject.toString().getBytes("UTF-8");

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reason string is sent as given. Like deleteSurviveRecord, this request has no callback.
     */
    public static void sendBan(String reason) {
        try {
            int act = ActionCode.BAN;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            jsonObject.putValue("reason", reason);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_BAN";
            request.body = jsonObject.toString().getBytes("UTF-8");

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets busy and requests the drive ranking using only the common fields.
     */
    public static void getDriveRanking(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.GET_DRIVE_RANKING;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_GET_DRIVE_RANKING";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadDriveScore(ResponseCallback callback) {
        // busy is set even when the pending check below skips the request.
        busy = true;
        try {
            int act = ActionCode.UPLOAD_DRIVE_SCORE;

            // The request is built only when its act code is not in pendingActs. This method never
            // adds the code itself, so it is skipped only when some other code has registered it.
            if (!isPending(act)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.putInt("act", act);
                addCommonParams(jsonObject);
                // The scene is the current DriveScreen difficulty, and the score is the total from
                // GameSave.getGainedTotal().
                jsonObject.putInt("scene", DriveScreen.difficulty);
                jsonObject.putInt("score", GameSave.getGainedTotal());
                // The start and end times are sent twice, once as numbers and once as the strings
                // held in DriveScreen (playerName and timeoutDate).
                jsonObject.putLong("start_time", DriveScreen.getInstance().startSeconds);
                jsonObject.putLong("end_time", DriveScreen.getInstance().endSeconds);
                jsonObject.putValue("start_time_str", DriveScreen.getInstance().playerName);
                jsonObject.putValue("end_time_str", DriveScreen.getInstance().timeoutDate);

                // player_name falls back to GameState.currentStage when cachedText is null or
                // empty. For example, an empty cachedText sends currentStage instead.
                if (!CommonUtil.isNullOrEmpty(GameState.cachedText)) {
                    jsonObject.putValue("player_name", GameState.cachedText);
                } else {
                    jsonObject.putValue("player_name", GameState.currentStage);
                }

                RecordData request = new RecordData();
                request.act = act;
                request.actName = "ACT_UPLOAD_DRIVE_SCORE";
                request.body = jsonObject.toString().getBytes("UTF-8");
                request.callback = callback;

                connection.setBaseUrl(Cheats.mainUrl);
                connection.enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends GameState.currentStage as the player name, even when cachedText is set.
     */
    public static void uploadNickName(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.UPLOAD_NICK_NAME;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            jsonObject.putValue("player_name", GameState.currentStage);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_UPLOAD_NICK_NAME";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets busy and requests the player's info using only the common fields.
     */
    public static void getPlayerInfo(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.GET_PLAYER_INFO;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_GET_PLAYER_INFO";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets busy and requests the survive ranking using only the common fields.
     */
    public static void getSurviveRanking(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.GET_SURVIVE_RANKING;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_GET_SURVIVE_RANKING";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The account token passed in is sent as "google_token". This request does not set busy.
     */
    public static void loginGoogleAccount(String token, ResponseCallback callback) {
        try {
            int act = ActionCode.LOGIN_GOOGLE_ACCOUNT;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            jsonObject.putValue("google_token", token);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_LOGIN_GOOGLE_ACCOUNT";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * appleData is put into the body as a nested object under "apple_data", not as a string.
     */
    public static void loginAppleAccount(JsonObject appleData, ResponseCallback callback) {
        try {
            int act = ActionCode.LOGIN_APPLE_ACCOUNT;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            jsonObject.putValue("apple_data", appleData);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_LOGIN_APPLE_ACCOUNT";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets busy and requests the multi-kill ranking using only the common fields.
     */
    public static void getMultiKillRanking(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.GET_MULTI_KILL_RANKING;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_GET_MULTI_KILL_RANKING";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the multiplayer server information without setting busy.
     */
    public static void getMultiServer(ResponseCallback callback) {
        try {
            int act = ActionCode.GET_MULTI_SERVER;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_GET_MULTI_SERVER";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadSurviveSave(String saveData, ResponseCallback callback) {
        try {
            int act = ActionCode.SURVIVE_SAVE;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            // The save is sent as one string under "record". The player name below follows a
            // cachedText-or-fallback rule like the one in uploadDriveScore.
            jsonObject.putValue("record", saveData);

            // The fallback here is SurviveGame's playerName, not nickName as in uploadDriveScore.
            if (!CommonUtil.isNullOrEmpty(GameState.cachedText)) {
                jsonObject.putValue("player_name", GameState.cachedText);
            } else {
                // SurviveGame.getInstance() is called only on this fallback branch, so the
                // instance is needed only when cachedText is empty.
                jsonObject.putValue("player_name", SurviveGame.getInstance().playerName);
            }

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_SURVIVE_SAVE";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadStorySave(int pageNumber, String saveData, ResponseCallback callback) {
        // busy is set even when the request is skipped because a story save is already pending.
        busy = true;
        try {
            int act = ActionCode.STORY_SAVE;
            // At most one story save is in flight at a time. A call made while STORY_SAVE is
            // pending does nothing apart from setting busy.
            if (!isPending(act)) {
                Log.debugLog("存档上传到服务器,slot=" + pageNumber);
                JsonObject jsonObject = new JsonObject();
                jsonObject.putInt("act", act);
                addCommonParams(jsonObject);
                jsonObject.putInt("slot", pageNumber);
                jsonObject.putValue("total_record", saveData);

                RecordData request = new RecordData();
                request.act = act;
                request.actName = "ACT_STORY_SAVE";
                request.body = jsonObject.toString().getBytes("UTF-8");
                request.callback = callback;

                // The code is registered before enqueue. If enqueue throws, it stays registered
                // and later uploads are skipped until removePending(STORY_SAVE) runs.
                addPendingIfAbsent(act);
                connection.setBaseUrl(Cheats.mainUrl);
                connection.enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the push token under "firebase_token". This request does not set busy.
     */
    public static void uploadFirebaseToken(String token, ResponseCallback callback) {
        try {
            int act = ActionCode.UPLOAD_FIREBASE_TOKEN;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            jsonObject.putValue("firebase_token", token);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_UPLOAD_FIREBASE_TOKEN";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportOnlineStatus(boolean isOnline, int gameMode) {
        try {
            int act = ActionCode.ONLINE;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            // The boolean is sent as 1 or 0. gameMode goes out under "play_what" exactly as
            // passed.
            jsonObject.putInt("online", isOnline ? 1 : 0);
            jsonObject.putInt("play_what", gameMode);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_ONLINE";
            // This status report has no callback attached.
            request.body = jsonObject.toString().getBytes("UTF-8");

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets busy and requests the maze ranking using only the common fields.
     */
    public static void getMazeRanking(ResponseCallback callback) {
        busy = true;
        try {
            int act = ActionCode.GET_MAZE_RANKING;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_GET_MAZE_RAKING";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A heartbeat carries only the common fields, but each one still uses up a sequence number.
     */
    public static void heartBeat(ResponseCallback callback) {
        try {
            int act = ActionCode.HEART_BEAT;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_HEART_BEAT";
            request.body = jsonObject.toString().getBytes("UTF-8");
            request.callback = callback;

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the code only if it is missing, so the array holds each code at most once. For
     * example, adding 7 to a list that holds 5 and 7 leaves it unchanged.
     */
    public static void addPendingIfAbsent(int actCode) {
        if (!CommonUtil.containsInt(pendingActs, actCode)) {
            pendingActs = CommonUtil.appendInt(pendingActs, actCode);
        }
    }

    /**
     * Replaces the array with CommonUtil.removeInt's result. This is the way a pending STORY_SAVE
     * stops blocking uploadStorySave.
     */
    public static void removePending(int actCode) {
        pendingActs = CommonUtil.removeInt(pendingActs, actCode);
    }

    // Adds the fields shared by every request and advances the sequence number.
    private static void addCommonParams(JsonObject jsonObject) {
        // The signature hash, country and version fields come from the platform bridge on every
        // call, so they are never cached in this class.
        jsonObject.putValue("sign", BillingBridge.platform.getSignatureHash());
        jsonObject.putValue("time", CommonUtil.utcTimestamp());
        jsonObject.putValue("country", BillingBridge.platform.getCountry());
        jsonObject.putValue("lang", ResourceLoader.getLanguage());
        jsonObject.putValue("ver_name", BillingBridge.platform.getVersionName());
        jsonObject.putInt("ver_code", BillingBridge.platform.getVersionCode());
        jsonObject.putInt("vip", GameState.vipLevel);
        // Both the device's local time in milliseconds and the whole-hour time-zone offset are
        // sent, together with the "time" value added above.
        jsonObject.putLong("local_time", System.currentTimeMillis());
        jsonObject.putInt("time_zone", CommonUtil.timeZoneOffsetHours());
        jsonObject.putInt("channel", Cheats.channel);
        jsonObject.putInt("player_id", GameState.playerId);
        // The session value sent under "token" comes from GameState.statusText.
        jsonObject.putValue("token", GameState.statusText);
        // The current value is written before the increment. The first body built gets sn=1, and
        // sequence then becomes 2.
        jsonObject.putInt("sn", sequence);
        jsonObject.putInt("game", GameState2.stage);
        jsonObject.putInt("repeat_count", GameSave.repeatPlayCount);

        // The "source" key is left out of the body entirely when GameState.source is null or
        // empty.
        if (!CommonUtil.isNullOrEmpty(GameState.source)) {
            jsonObject.putValue("source", GameState.source);
        }
        // The counter is raised only after every field was added, so a throw above leaves sequence
        // unchanged for the next request.
        sequence++;
    }

    /**
     * Reports which buy button was clicked. Like the other reporting calls, it has no callback and
     * does not set busy.
     */
    public static void sendClickBuy(int clickBtn) {
        try {
            int act = ActionCode.CLICK_BUY_CONTROLLER;
            JsonObject jsonObject = new JsonObject();
            jsonObject.putInt("act", act);
            addCommonParams(jsonObject);
            jsonObject.putInt("click_btn", clickBtn);

            RecordData request = new RecordData();
            request.act = act;
            request.actName = "ACT_CLICK_BUY_CONTROLLER";
            request.body = jsonObject.toString().getBytes("UTF-8");

            connection.setBaseUrl(Cheats.mainUrl);
            connection.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
