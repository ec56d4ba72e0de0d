/*
 * Keeps big-map entries loaded from a tab-separated block of bigmap.txt, keyed by positive map
 * index, plus a mode and an int array that apply() uses to place the car or the helicopter in a
 * scene. load() clears the map and refills it through getEntry(), which creates entries on demand,
 * so a row that repeats an index overwrites the earlier row's fields. apply() reads mode and ints,
 * then re-enables any listener registered through setListener().
 */
package app.ui;

import app.core.CommonUtil;
import java.util.HashMap;

/**
 * 大地图配置
 */
public class BigMapConfig {
	public static boolean loaded;
	public static HashMap<Integer, BigMapInfo> entries;
	public static int mode;
	public static int[] ints;
	static ScriptedNpc listener;

	/**
	 * 根据模式应用场景
	 */
	public static void apply() {
		// Modes 2 and 3 both take ints[0] as the scene number, so ints needs at least one element
		// for them; any other mode only re-enables the listener.
		if (BigMapConfig.mode == 2) {
			GameSave.carAtScene = BigMapConfig.ints[0];
			DriveScreen.startDefault(BigMapConfig.ints);
		} else if (BigMapConfig.mode == 3) {
			GameSave.helicopterAtScene = BigMapConfig.ints[0];
			GameScreen.instance.battleScreen.player.enterScene(BigMapConfig.ints);
		}
		if (BigMapConfig.listener != null) {
			BigMapConfig.listener.setEnabled(true);
		}
	}

	/**
	 * 依据index获取地图配置条目，index不大于0时返回null
	 */
	public static BigMapInfo getEntry(int mapIndex) {
		// Created lazily so getEntry works before load() has run, and after load() has cleared the
		// map.
		if (BigMapConfig.entries == null) {
			BigMapConfig.entries = new HashMap();
		}

		BigMapInfo entry = null;
		// An index of zero or below returns null and creates nothing.
		if (mapIndex > 0) {
			entry = (BigMapInfo) BigMapConfig.entries
					.get(Integer.valueOf(mapIndex));
			if (entry == null) {
				entry = new BigMapInfo();
				entry.id = mapIndex;
				BigMapConfig.entries.put(Integer.valueOf(mapIndex), entry);
			}
		}
		return entry;
	}

	/**
	 * 读取大地图配置文件
	 */
	public static void load() {
		// Clearing first means only rows from this read remain; getEntry then recreates the map.
		BigMapConfig.entries = null;
		// The file key includes the current stage, so stage 2 reads under "game2_conf".
		String data = CommonUtil.loadText("game" + GameState2.stage + "_conf",
				GameState2.getBinPath() + "/bigmap.txt");
		// Rows come from between "bigMap:" and "bigMapEnd", split on tabs, giving columns 0 to 7:
		// id, name, point list, pre-event id, monsters, items, rewards and description.
		String[][] parts = CommonUtil.getStringMatrixLines(data, "bigMap:",
				"bigMapEnd", "\t");
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				BigMapInfo entry = BigMapConfig
						.getEntry(CommonUtil.parseShort(parts[i][0]));
				entry.name = parts[i][1];
				entry.points = CommonUtil.getShortArray(parts[i][2], ",");
				entry.preEventId = CommonUtil.parseInt(parts[i][3]);
				entry.monsters = CommonUtil.getIntArray(parts[i][4], ",");
				entry.items = CommonUtil.getIntArray(parts[i][5], ",");
				entry.rewards = CommonUtil.getIntArray(parts[i][6], ",");
				entry.description = parts[i][7];
			}
		}
	}

	public static void setListener(ScriptedNpc p) {
		BigMapConfig.listener = p;
	}
}
