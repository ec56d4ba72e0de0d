/*
 * Holds static settings and flags shared across the UI. Chief among them is stage, which picks the
 * asset directories.
 */
package app.ui;

public class GameState2 {
	public static int stage = 1;
	public static boolean inheriting = false;
	public static boolean showEnemyHp = true;
	public static boolean doubleClickRoll = true;
	public static boolean shakeOnAmmoChange = true;
	public static boolean shakeOnAreaAttack = true;
	public static String[] binNames = null;
	public static String[] mapNames = null;
	public static boolean firstStage = false;
	public static ChannelInfo unlockPart2Product = null;
	public static ChannelInfo unbanProduct = null;
	public static int directionMode = 0;
	public static boolean debugMode = false;
	public static boolean musicEnabled = false;
	public static boolean soundEnabled = true;

	/**
	 * Stage 2 maps to the directory with the 2 suffix. Stage 1 and any other value fall back to
	 * the stage 1 path, and getBuildingPath and getMapPath follow the same rule.
	 */
	public static String getBinPath() {
		if (stage == 1) {
			return "/bin";
		}
		if (stage == 2) {
			return "/bin2";
		}
		return "/bin";
	}

	public static String getBuildingPath() {
		if (stage == 1) {
			return "/building";
		}
		if (stage == 2) {
			return "/building2";
		}
		return "/building";
	}

	public static String getMapPath() {
		if (stage == 1) {
			return "/map";
		}
		if (stage == 2) {
			return "/map2";
		}
		return "/map";
	}

	/**
	 * Fills both product fields from BillingManager lookups.
	 */
	public static void initProducts() {
		unlockPart2Product = BillingManager.findProduct("com.parapixgame.zombiecrisis.unlock_part2");
		unbanProduct = BillingManager.findProduct("com.examplestudio.zombiecrisis.unban");
	}

	public static boolean isFirstStage() {
		return stage == 1;
	}
}
