/*
 * Holds the machine rows of the current stage's machine.txt as parallel static arrays, where index
 * i of every array describes the same row. loadConfig must run before spawnMachines. spawnMachines
 * builds a Machine for each row whose location matches, restores its saved value from
 * GameSave.machineHp and registers it in GameScreen2.itemList and the maze map. updateMachines
 * ticks each registered machine, and Machine.tickTimer writes its value back through setValue, so
 * damage survives a respawn.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.TrackPlayer;

public class MachineConfig {
	public static short[] ids;
	public static int[] typeIds;
	public static String[] names;
	public static short[][] positions;
	public static int[] prices;
	public static short[] levels;
	public static short[] speeds;
	public static short[] ranges;
	public static short[] periods;
	public static short[][][] effects;
	public static short[] powers;
	public static short[] values;

	// Spawn the machines configured for the given location
	public static void spawnMachines(int location) {
		Machine item = null;
		for (int i = 0; typeIds != null && i < typeIds.length; i++) {

			if (ids[i] == location) {
				// The sprite is loaded from /machine/ plus the row's name.
				TrackPlayer track = ViewUtil.loadAniIfMissing(null,
						"/machine/" + names[i], 0, false);
				item = new Machine(track);

				item.typeId = typeIds[i];

				short[] position = positions[i];

				track.setPosition(position[0], position[1]);

				item.setPosition(position[0], position[1]);

				item.capacity = prices[i];

				// A saved value wins; -1 means nothing is saved, so the machine starts at full
				// capacity.
				int hp = lookupValue(typeIds[i]);

				if (hp >= 0) {
					item.progress = hp;
				} else {
					item.progress = item.capacity;
				}

				item.level = levels[i];

				item.shooter.level = item.level;

				item.cooldown = speeds[i];

				item.range = ranges[i];
				item.delay = periods[i];
				item.actions = effects[i];
				item.cost = powers[i];
				item.param = values[i];

				// A machine saved at 0 spawns directly in state 2.
				if (item.progress > 0)
					item.setState(0);
				else
					item.setState(2);
				addMachine(item);
			}
		}
	}

	// Add an item to the global item array
	private static void addMachine(Machine item) {

		// Grows the array by one copy per add, keeping spawn order.
		Machine[] array = null;

		array = GameScreen2.itemList;
		if (array == null) {
			array = new Machine[1];
			array[0] = item;
			GameScreen2.itemList = array;

		} else {
			Machine[] cp = new Machine[array.length + 1];
			System.arraycopy(array, 0, cp, 0, array.length);
			cp[cp.length - 1] = item;
			array = cp;
			GameScreen2.itemList = array;

		}

		GameScreen2.mazeMap.addSprite(item);
	}

	// Clear the global item array
	public static void clearMachines() {
		GameScreen2.itemList = null;
	}

	/**
	 * GameSave.machineHp is a flat list of pairs: typeId, value, typeId, value. Example: {5, 40,
	 * 9, 0} looks up 9 as 0. Returns -1 when the type is absent; a trailing unpaired element is
	 * never read.
	 */
	public static int lookupValue(int typeId) {
		for (int i = 0; GameSave.machineHp != null
				&& i < GameSave.machineHp.length - 1; i += 2) {

			if (GameSave.machineHp[i] == typeId) {
				return GameSave.machineHp[i + 1];
			}
		}
		return -1;
	}

	// Load config
	public static void loadConfig() {
		// Cleared first so rows are appended to empty arrays rather than to the previous stage's.
		ids = null;
		typeIds = null;
		names = null;
		positions = null;
		prices = null;
		levels = null;
		speeds = null;
		ranges = null;
		periods = null;
		powers = null;
		values = null;
		String data = CommonUtil.loadText("game" + GameState2.stage + "_conf",
				GameState2.getBinPath() + "/machine.txt");

		if (data != null) {
			String[][] lines = CommonUtil.getStringMatrixLines(data, "machine:",
					"machineEnd", "\t");

			// Without any rows, the arrays stay null and spawnMachines adds nothing.
			if (lines == null) return;

			effects = new short[lines.length][][];

			// Column order: location, typeId, name, "x,y", capacity, level, cooldown, range,
			// delay, requirement rows, cost, param.
			for (int i = 0; i < lines.length; i++) {
				ids = CommonUtil.appendShort(ids, CommonUtil
						.parseInt(lines[i][0]));
				typeIds = CommonUtil.appendInt(typeIds, CommonUtil
						.parseInt(lines[i][1]));
				names = CommonUtil.appendString(names, lines[i][2]);
				positions = CommonUtil.appendShortArray(positions, CommonUtil
						.getShortArray(lines[i][3], ","));
				prices = CommonUtil.appendInt(prices, CommonUtil
						.parseInt(lines[i][4]));
				levels = CommonUtil.appendShort(levels, CommonUtil
						.parseInt(lines[i][5]));
				speeds = CommonUtil.appendShort(speeds, CommonUtil
						.parseInt(lines[i][6]));
				ranges = CommonUtil.appendShort(ranges, CommonUtil
						.parseInt(lines[i][7]));
				periods = CommonUtil.appendShort(periods, CommonUtil
						.parseInt(lines[i][8]));
				// "0" means no requirements and leaves the slot null. Otherwise rows are split on
				// "|" and values on ",".
				if (!lines[i][9].equals("0"))
					effects[i] = CommonUtil.getShortMatrix(lines[i][9], "|",
							",");
				powers = CommonUtil.appendShort(powers, CommonUtil
						.parseInt(lines[i][10]));
				values = CommonUtil.appendShort(values, CommonUtil
						.parseInt(lines[i][11]));
			}
		}
	}

	public static void updateMachines() {
		for (int i = 0; GameScreen2.itemList != null
				&& i < GameScreen2.itemList.length; i++) {

			GameScreen2.itemList[i].tick();
		}
	}

	/**
	 * Overwrites the value of an existing pair, or appends a new typeId/value pair when the type
	 * is not yet saved.
	 */
	public static void setValue(int typeId, int dt) {
		int i = 0;
		for (i = 0; GameSave.machineHp != null
				&& i < GameSave.machineHp.length - 1; i += 2) {

			if (GameSave.machineHp[i] == typeId) {
				GameSave.machineHp[i + 1] = dt;
				return;
			}
		}

		GameSave.machineHp = CommonUtil.appendInt(GameSave.machineHp, typeId);
		GameSave.machineHp = CommonUtil.appendInt(GameSave.machineHp, dt);
	}
}
