package app.ui;

import app.core.Log;
import drawing.Graphics;

/**
 * Build settings and debug switches.
 * Debug switches are off. Settings: the game server's address is the system property "game.server"
 * (default http://127.0.0.1:8686/), the one server also takes the requests sent to altUrl; the build is the
 * Google channel (channel and platform 2: 1 = China self-update APK, 2 = Google, 3 = Apple).
 */
public class Cheats {
    // ---- server addresses ----
    /** Base URL of the game server (every request is a POST to it). */
    public static String mainUrl = System.getProperty("game.server", "http://127.0.0.1:8686/");
    /** Base URL of login, billing and game-file requests: the same server. */
    public static String altUrl = mainUrl;
    /** Backup domain named by the announcement reply ("backup_domain"); used while Screen.debugMode is set. */
    public static String backupDomain;
    /** Set after a request failed while a backup domain is known; from then on requests go to the backup domain. */
    static boolean useBackup;

    // ---- build settings ----
    public static int channel = 2;
    public static int platform = 2;
    public static boolean isChinaBuild = false;
    public static boolean altChannel = false;
    public static boolean versionCheck = true;
    public static boolean useStandardBilling = false;
    public static boolean offlinePayment = false;
    public static boolean fbEnabled = false;
    public static boolean encryptionEnabled = false;
    public static boolean cheatCheckEnabled = true;
    public static boolean restricted = false;
    /** Written from the global config (ios/android_use_anti_cheat). */
    public static boolean useAntiCheat = false;
    public static boolean autoStart = false;
    public static int level;
    public static int mode;

    // ---- debug switches (all off) ----
    /** Master debug switch: debug logging, all shops unlocked. */
    public static boolean enabled = false;
    public static boolean debugEnabled = false;
    public static boolean debugMode = false;
    public static boolean debugDraw = false;
    public static boolean showFps = false;
    public static boolean showHp = false;
    public static boolean showRange = false;
    public static boolean showHealth = false;
    public static boolean showHitBoxes = false;
    public static boolean showPathNodes = false;
    public static boolean showPathRects = false;
    public static boolean showRanges = false;
    public static boolean showSlots = false;
    public static boolean allowSave = false;
    public static boolean immortal = false;
    public static boolean infiniteStamina = false;
    public static boolean infiniteMoney = false;
    public static boolean infiniteDiamond = false;
    public static boolean noHealWait = false;
    public static boolean noMoneyDepletion = false;
    public static boolean oneHitKill = false;
    public static boolean turretOneHit = false;
    public static boolean ignoreHits = false;
    public static boolean freezeEnemies = false;
    public static boolean noDrops = false;
    public static boolean unlimitedAmmo = false;
    public static boolean maxLevels = false;
    public static boolean forceLevel50 = false;
    public static boolean forceLevel100 = false;
    public static boolean disabled = false;
    public static boolean blocked = false;
    public static boolean detected = false;

    /**
     * The URL to send a request for baseUrl to: baseUrl itself, or with its scheme and host replaced by the
     * backup domain when the announcement asked for it (Screen.debugMode) or after a failed request.
     */
    public static String resolveUrl(String baseUrl) {
        if (baseUrl == null || backupDomain == null || backupDomain.isEmpty() || !(Screen.debugMode || useBackup)) {
            return baseUrl;
        }
        int schemeEnd = baseUrl.indexOf("://");
        int hostStart = schemeEnd < 0 ? 0 : schemeEnd + 3;
        int pathStart = baseUrl.indexOf('/', hostStart);
        String path = pathStart < 0 ? "/" : baseUrl.substring(pathStart);
        String domain = backupDomain.endsWith("/") ? backupDomain.substring(0, backupDomain.length() - 1) : backupDomain;
        if (domain.contains("://")) {
            return domain + path;
        }
        return baseUrl.substring(0, hostStart) + domain + path;
    }

    /** Called after each failed HTTP attempt: later attempts use the backup domain if one is known. */
    public static void onRequestFailed() {
        if (backupDomain != null && !backupDomain.isEmpty()) {
            useBackup = true;
        }
    }

    /** Debug log line (printed only while enabled). */
    public static void log(String msg) {
        Log.debugLog(msg);
    }

    public static void report(String msg) {
        log(msg);
    }

    /** Debug view: outlines the box a text is drawn in. */
    public static void drawBackground(Graphics g, int x, int y, int w, int h) {
        if (debugDraw) {
            g.setColor(0xFF0000);
            g.drawRect(x, y, w, h);
        }
    }
}
