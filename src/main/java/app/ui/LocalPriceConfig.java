/*
 * Decides whether local prices are shown: a per-country table is checked first, with
 * channel-specific GameConfig flags as the fallback.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.SystemInfo;

public class LocalPriceConfig {
	static String[][] localPrices;

	public static boolean useLocalPrice() {
		String country = SystemInfo.getCountry();
		int result = -1;
		// Row 0 holds country codes and row 1 their flags; a later matching column overwrites an
		// earlier one, and a flag of 1 means true.
		for (int i = 0; localPrices != null && i < localPrices[0].length; i++) {
			if (localPrices[0][i].equals(country)) {
				result = CommonUtil.parseInt(localPrices[1][i]);
			}
		}
		if (result != -1) {
			return result == 1;
		}
		if (Cheats.channel == 3) {
			return GameConfig.showLocalPrice;
		}
		return GameConfig.googleShowLocalPrice;
	}

	public static void loadLocalPrices() {
		if (Cheats.channel == 3) {
			localPrices = CommonUtil.getStringMatrixLines(CommonUtil.loadText("global_conf", "/data/local_price.txt"),
					"local_price:", "local_price_end", "\t");
		} else {
			localPrices = CommonUtil.getStringMatrixLines(CommonUtil.loadText("global_conf", "/data/google_local_price.txt"), "local_price:", "local_price_end", "\t");
		}
	}
}
