/*
 * Keeps a JSON list of kill records stamped with the save time: saveKillRecord adds or replaces
 * the entry for a scene and role pair, and hasKillRecord reports whether a matching entry is zero
 * days old by CommonUtil.daysSince.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import json.JsonArray;
import json.JsonObject;

public class KillRecords {
	/**
	 * Null until the first save; both methods treat null as an empty list.
	 */
	public static JsonArray records;

	public static boolean hasKillRecord(int sceneId, int roleId) {
		int index = 0;
		while (records != null && index < records.length()) {
			JsonObject record = records.getObject(index);
			if (record.getInt("scene") == sceneId && record.getInt("role") == roleId && Math.abs(CommonUtil.daysSince(record.getString("kill_time"))) == 0) {
				return true;
			}
			index++;
		}
		return false;
	}

	public static void saveKillRecord(int sceneId, int roleId) {
		if (records == null) {
			records = new JsonArray();
		}
		JsonObject record = new JsonObject();
		record.putInt("scene", sceneId);
		record.putInt("role", roleId);
		record.putString("kill_time", CommonUtil.currentDateTime());
		for (int index = 0; index < records.length(); index++) {
			JsonObject existing = records.getObject(index);
			if (existing.getInt("scene") == sceneId && existing.getInt("role") == roleId) {
				records.remove(index);
				// Replacing in place keeps the entry's position and one entry per pair.
				records.insert(index, record);
				return;
			}
		}
		records.add(record);
		Log.debugPrint(records);
	}
}
