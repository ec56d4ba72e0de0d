/*
 * Static settings and logical screen metrics shared across the UI. Layout code reads width and
 * height, which default to 640 by 320, to place boxes and buttons, and setTouchEnabled only stores
 * its flag.
 */
package app.ui;

public class Screen {
    public static boolean vibrationEnabled = true;
    public static boolean musicEnabled = true;
    public static int startLevel = 1;
    public static int defaultPadding = 20;
    public static int height = 320;
    public static int width = 640;
    public static int lives = 2;
    public static boolean soundEnabled = true;

    public static int cameraX = 0;
    public static int cameraY = 0;

    public static float scaleX = 0;
    public static float scaleY = 0;

    public static int retryLimit = 2;

    public static boolean touchEnabled = true;
    public static boolean debugMode = false;
    public static boolean paused = false;
    public static boolean showHints = true;
    public static int maxPlayers = 2;
    public static int playerCount = 1;

    public static void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }
}
