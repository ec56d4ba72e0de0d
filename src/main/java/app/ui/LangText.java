/*
 * Static lookups over a tab-separated language table loaded by loadLangTable. Row 0 holds
 * per-column enable flags, rows 1 and 2 hold two labels per column, and rows from 3 on hold text
 * entries with one column per language. loadLangTable must run first, because every method except
 * localize indexes table without a null check.
 */
package app.ui;

import app.core.CommonUtil;
import java.util.Vector;

public class LangText {
	static int defaultColumn = 3;
	static int langColumn = 1;
	static String[][] table;

	public static String[] getLanguageNames() {
		Vector v = new Vector();
		// Column 0 is skipped by every scan in this class.
		for (int i = 1; i < table[0].length; i++) {
			v.add(table[2][i]);
		}
		if (v.size() > 0) {
			String[] langs = new String[v.size()];
			v.copyInto(langs);
			return langs;
		}
		return null;
	}

	public static String[] getEnabledLanguages() {
		Vector v = new Vector();
		for (int i = 1; i < table[0].length; i++) {
			// The flag is read with CommonUtil.parseBoolean here, while isColumnEnabled compares
			// it with the literal "1".
			if (CommonUtil.parseBoolean(table[0][i])) {
				v.add(table[2][i]);
			}
		}
		if (v.size() > 0) {
			String[] langs = new String[v.size()];
			v.copyInto(langs);
			return langs;
		}
		return null;
	}

	public static String toChineseText(String code) {
		for (int i = 1; i < table[2].length; i++) {
			if (table[2][i].equals(code)) {
				return table[1][i];
			}
		}
		return code;
	}

	private static int findColumn(String s) {
		for (int i = 1; i < table[1].length; i++) {
			if (table[1][i].equals(s)) {
				return i;
			}
		}
		// An unmatched label falls back to column 3, the same column localize uses as its default.
		return defaultColumn;
	}

	public static String translate(String zhText) {
		for (int i = 1; i < table[1].length; i++) {
			if (table[1][i].equals(zhText)) {
				return table[2][i];
			}
		}
		return zhText;
	}

	public static boolean isColumnEnabled(String s) {
		int column = findColumn(s);
		if (column >= 0) {
			String isOn = table[0][column];
			return isOn.equals("1");
		}
		return false;
	}

	public static void loadLangTable() {
		String s = (CommonUtil.loadText("global_conf", "/data/lang.txt"));
		table = CommonUtil.getStringMatrixLines(s, "lang:", "langEnd", "\t");
	}

	public static String localize(String zhText) {
		String lang = (app.core.ResourceLoader.getLanguage());
		if (!lang.equals("zh")) {
			// zhText is matched against column 1 of each entry row, and the first match wins. A
			// cell holding "0" or a disabled column yields the column-3 text instead.
			for (int i = 3; table != null && i < table.length; i++) {
				if (table[i][langColumn].equals(zhText)) {
					int column = findColumn(lang);
					String text = table[i][column];
					if (isColumnEnabled(lang) && (!text.equals("0"))) {// 已打开，且开放了这一列
						return text;
					} else {// 未开放这一列，则取默认列的值
						return table[i][defaultColumn];
					}
				}
			}
		}
		return zhText;
	}
}
