package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import json.JsonArray;
import json.JsonObject;

public class KillRecords {
	public static JsonArray records;

	/**
	 * True only if this scene and role pair has a kill time dated today; an absolute day gap of
	 * zero is the test.
	 */
	public static boolean hasKillRecord(int i, int i2) {
		int i3 = 0;
		while (records != null && i3 < records.length()) {
			JsonObject jsonObject = records.getObject(i3);
			if (jsonObject.getInt("scene") == i && jsonObject.getInt("role") == i2 && Math.abs(CommonUtil.daysSince(jsonObject.getString("kill_time"))) == 0) {
				return true;
			}
			i3++;
		}
		return false;
	}

	public static void saveKillRecord(int i, int i2) {
		if (records == null) {
			records = new JsonArray();
		}
		JsonObject jsonObject = new JsonObject();
		jsonObject.putInt("scene", i);
		jsonObject.putInt("role", i2);
		jsonObject.putString("kill_time", CommonUtil.currentDateTime());
		// At most one entry per scene and role pair: a match is swapped in place for the new one,
		// keeping its position.
		for (int i3 = 0; i3 < records.length(); i3++) {
			JsonObject jsonObject2 = records.getObject(i3);
			if (jsonObject2.getInt("scene") == i && jsonObject2.getInt("role") == i2) {
				records.remove(i3);
				records.insert(i3, jsonObject);
				return;
			}
		}
		records.add(jsonObject);
		Log.debugPrint(records);
	}
}
