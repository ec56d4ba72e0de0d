/*
 * Loads product rows once into parallel static arrays, so index i in every array describes the
 * same product. Which file is read depends on platform 3 and a standard-billing flag. loadTips
 * reads two tip strings on its own, separate from load().
 */
package app.ui;

import app.core.CommonUtil;

/**
 * 计费配置，其内加载计费信息
 */
public class BillingConfig {
	public static byte[] productFlags;
	public static int[] bonuses;
	public static short[] productIds;
	public static int[] counts;
	public static String[] productNames;
	public static String[] productDescs;
	public static String[] productPrices;
	public static boolean[] consumable;
	public static boolean[] subscription;
	public static byte[] productTypes;
	public static String[] productCodes;
	public static int[] amounts;
	public static String[] currencies;
	public static String diamondTips;
	public static String vipTips;

	/**
	 * 读取计费数据
	 */
	public static void load() {
		// productIds doubles as the loaded flag, so once it is non-null later calls do nothing; if
		// the file yields no rows it stays null and the next call reads the file again.
		if (productIds == null) {
			String billingContent;
			// Platform 3 reads apple_billing.txt unless useStandardBilling is set; every other
			// platform reads billing.txt.
			if (Cheats.platform == 3) {
				if (Cheats.useStandardBilling) {
					billingContent = CommonUtil.loadText("global_conf", "/data/billing.txt");
				} else {
					billingContent = CommonUtil.loadText("global_conf", "/data/apple_billing.txt");
				}
			} else {
				billingContent = CommonUtil.loadText("global_conf", "/data/billing.txt");
			}

			// Rows come from between "product:" and "productEnd", split on tabs; columns 0 to 12
			// map in order onto the arrays filled below.
			String[][] billingEntries = CommonUtil.getStringMatrixLines(billingContent, "product:", "productEnd", "\t");

			// Each append grows its array by one, so all thirteen arrays keep equal length; every
			// row needs at least 13 columns.
			for (int i = 0; billingEntries != null && i < billingEntries.length; i++) {
				productIds = CommonUtil.appendShort(productIds, CommonUtil.parseShort(billingEntries[i][0]));
				productNames = CommonUtil.appendString(productNames, billingEntries[i][1]);
				productDescs = CommonUtil.appendString(productDescs, billingEntries[i][2]);
				productPrices = CommonUtil.appendString(productPrices, billingEntries[i][3]);
				consumable = CommonUtil.appendBoolean(consumable, CommonUtil.parseBoolean(billingEntries[i][4]));
				subscription = CommonUtil.appendBoolean(subscription, CommonUtil.parseBoolean(billingEntries[i][5]));
				productTypes = CommonUtil.appendByte(productTypes, CommonUtil.parseByte(billingEntries[i][6]));
				productFlags = CommonUtil.appendByte(productFlags, CommonUtil.parseByte(billingEntries[i][7]));
				productCodes = CommonUtil.appendString(productCodes, billingEntries[i][8]);
				amounts = CommonUtil.appendInt(amounts, CommonUtil.parseInt(billingEntries[i][9]));
				currencies = CommonUtil.appendString(currencies, billingEntries[i][10]);
				bonuses = CommonUtil.appendInt(bonuses, CommonUtil.parseInt(billingEntries[i][11]));
				counts = CommonUtil.appendInt(counts, CommonUtil.parseInt(billingEntries[i][12]));
			}

		}
	}

	/**
	 * Reads the diamond_tips and vip_tips values from apple_billing_tips.txt on any platform,
	 * whether or not load() has run.
	 */
	public static void loadTips() {
		String content = CommonUtil.loadText("global_conf", "/data/apple_billing_tips.txt");
		diamondTips = CommonUtil.getValue(content, "diamond_tips");
		vipTips = CommonUtil.getValue(content, "vip_tips");
	}
}
