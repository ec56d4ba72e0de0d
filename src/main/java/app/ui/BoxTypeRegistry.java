/*
 * Parses the rows between "type:" and "typeEnd" in box_type.txt into BoxType objects and keeps
 * them in a static map keyed by typeId. Columns are tab separated: type id, name, special flag,
 * price, count, a comma list of rewards, and the locked flag.
 */
package app.ui;

import app.core.CommonUtil;
import java.util.HashMap;

public class BoxTypeRegistry {
	public static HashMap<Integer, BoxType> boxTypes;

	/**
	 * Returns null for an unknown type; loadBoxTypes must run first, since until then the map
	 * itself is null.
	 */
	public static BoxType getBoxType(int type) {
		return boxTypes.get(type);
	}

	public static void loadBoxTypes() {
		boxTypes = new HashMap<Integer, BoxType>();
		String data = CommonUtil
				.loadText("global_conf", "/data/box_type.txt");
		String[][] records;
		BoxType info;
		records = CommonUtil.getStringMatrixLines(data, "type:", "typeEnd",
				"\t");
		for (int i = 0; records != null && i < records.length; i++) {
			info = new BoxType();
			info.typeId = CommonUtil.parseInt(records[i][0]);
			info.name = records[i][1];
			info.isSpecial = CommonUtil.parseBoolean(records[i][2]);
			info.price = CommonUtil.parseInt(records[i][3]);
			info.count = CommonUtil.parseInt(records[i][4]);
			info.rewards = CommonUtil.getIntArray(records[i][5], ",");
			info.locked = CommonUtil.parseBoolean(records[i][6]);
			// A later row with the same typeId replaces the earlier one.
			boxTypes.put(info.typeId, info);
		}
	}
}
