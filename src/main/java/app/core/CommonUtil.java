package app.core;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.ui.ViewUtil;
import bridge.FontPool;
import drawing.CanvasImage;
import drawing.Graphics;
import platform.BillingBridge;

/**
 * The game's static helpers: loading text, bytes and images (downloaded files first, then the
 * bundled ones), reading the text tables, parsing, grow/remove/search helpers for plain arrays,
 * geometry, dates, and the font and text-drawing helpers.
 *
 * Text formats (chosen here, the data files follow them):
 * - Lines end with "\n" ("\r\n" also works); a UTF-8 byte order mark is dropped.
 * - A table section is the lines between a line equal to the start tag (e.g. "ammo:") and a line
 *   equal to the end tag (e.g. "ammoEnd"), both compared after trimming. Empty lines are skipped.
 *   Columns are split at every occurrence of the separator (no regex, empty columns kept).
 * - A key lookup finds the first line "key=value" (spaces around key and value are trimmed) and
 *   answers the value, or null when no line has the key. Lists in a value or a cell are
 *   comma-separated ("1,2,3"), matrices use "|" between rows ("1,2|3,4").
 * - Dates are "yyyy/M/d H:mm:ss" as ViewUtil.now writes them ("yyyy-MM-dd HH:mm:ss" and date-only
 *   forms are read too).
 * - Server-pushed text (MainMenu's game config reply) is looked up first in the encrypted pref
 *   store named by the caller ("global_conf", "game1_conf", ...) under the lower-case file name of
 *   the path ("/data/lang.txt" -> "lang.txt"), as MainMenu stores it.
 * - A ".gf" / ".bin" name is read from its plain twin (".png" / ".txt") first.
 * - Bitmap digit strips (drawBitmapText): one row of glyph cells of width "offset" pixels in the
 *   order of BITMAP_GLYPHS; each character advances "spacing" + extra pixels.
 */
public class CommonUtil {

	/** The Graphics of the current frame (set by GameScreen.paint); the font helpers select on it. */
	public static Graphics graphics;

	/** The font picked by useFontB..E while there is no graphics yet; null means BillingBridge.defaultFont. */
	private static FontPool.Font currentFont;

	/** Glyph order of the digit-strip images drawn by drawBitmapText. */
	public static final String BITMAP_GLYPHS = "0123456789+-/:%";

	// ------------------------------------------------------------------ loading

	/**
	 * Text of a data file: the server-pushed copy in pref store conf if there is one, else the
	 * downloaded or bundled file. Null when neither exists.
	 */
	public static String loadText(String conf, String path) {
		String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		String pushed = StorageUtils.getEncryptedPref(conf, name);
		if (pushed != null) {
			return pushed;
		}
		byte[] data = loadBytes(path);
		if (data == null) {
			return null;
		}
		return toText(data);
	}

	/**
	 * Bytes of a resource: the downloaded copy (rootFolder/assets) first, then the bundled asset.
	 * A ".gf" / ".bin" name tries its plain ".png" / ".txt" twin first. Null when nothing exists.
	 */
	public static byte[] loadBytes(String path) {
		String plain = null;
		if (path.endsWith(".gf")) {
			plain = path.substring(0, path.length() - 3) + ".png";
		} else if (path.endsWith(".bin")) {
			plain = path.substring(0, path.length() - 4) + ".txt";
		}
		String[] names = plain != null ? new String[] { plain, path } : new String[] { path };
		for (int i = 0; i < names.length; i++) {
			byte[] data = ResourceLoader.loadAsset(names[i]);
			if (data == null) {
				data = ResourceLoader.readAssetStream(names[i]);
			}
			if (data != null) {
				return data;
			}
		}
		return null;
	}

	/** Bytes of an image resource (.gf/.png/.jpg); same lookup as loadBytes. */
	public static byte[] loadResource(String path) {
		return loadBytes(path);
	}

	/** Loads and decodes an image resource; null when it is missing or not an image. */
	public static CanvasImage loadImage(String path) {
		byte[] data = loadResource(path);
		return data != null ? createImage(data) : null;
	}

	/** Decodes PNG/JPEG/BMP bytes into an image. */
	public static CanvasImage createImage(byte[] data) {
		return CanvasImage.decode(data, 0, data.length);
	}

	/**
	 * Bundled ".gf" / ".bin" data goes through the project's XorCipher, as ResourceLoader.loadAsset
	 * does for downloaded ones. The game ships its data as plain twins, which are read instead.
	 */
	public static byte[] decodeBytes(byte[] data) {
		return XorCipher.encrypt(data);
	}

	private static String toText(byte[] data) {
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = new String(data);
		}
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		return text;
	}

	/** Path without its extension: "/role/player.av" -> "/role/player". */
	public static String baseName(String path) {
		int dot = path.lastIndexOf('.');
		if (dot > path.lastIndexOf('/')) {
			return path.substring(0, dot);
		}
		return path;
	}

	/** True for the same name, or the same base name with twin extensions (.png/.gf/.jpg, .txt/.bin). */
	public static boolean sameResource(String a, String b) {
		if (a.equals(b)) {
			return true;
		}
		if (!baseName(a).equals(baseName(b))) {
			return false;
		}
		String ea = a.substring(baseName(a).length()).toLowerCase();
		String eb = b.substring(baseName(b).length()).toLowerCase();
		String images = ".png.gf.jpg";
		String texts = ".txt.bin";
		return (ea.length() > 0 && eb.length() > 0)
				&& ((images.contains(ea) && images.contains(eb)) || (texts.contains(ea) && texts.contains(eb)));
	}

	// ------------------------------------------------------------------ text tables

	private static String[] splitLines(String text) {
		if (text == null) {
			return null;
		}
		String[] lines = splitString(text, "\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].endsWith("\r")) {
				lines[i] = lines[i].substring(0, lines[i].length() - 1);
			}
		}
		return lines;
	}

	/** The non-empty lines between the start and end tag lines; null when the section is missing or empty. */
	public static String[] getLines(String text, String startTag, String endTag) {
		String[] lines = splitLines(text);
		if (lines == null) {
			return null;
		}
		String[] result = null;
		boolean inside = false;
		for (int i = 0; i < lines.length; i++) {
			String trimmed = lines[i].trim();
			if (!inside) {
				inside = trimmed.equals(startTag);
			} else if (trimmed.equals(endTag)) {
				break;
			} else if (trimmed.length() > 0) {
				result = appendString(result, lines[i]);
			}
		}
		return result;
	}

	/** The lines between the tag lines joined with "\n"; null when the section is missing or empty. */
	public static String getSection(String text, String startTag, String endTag) {
		String[] lines = getLines(text, startTag, endTag);
		if (lines == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(lines[i]);
		}
		return sb.toString();
	}

	/**
	 * A table section as rows of columns; a null separator gives one column per row. Null when the
	 * section is missing or empty.
	 */
	public static String[][] getStringMatrixLines(String text, String startTag, String endTag, String sep) {
		String[] lines = getLines(text, startTag, endTag);
		if (lines == null) {
			return null;
		}
		String[][] rows = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			rows[i] = sep == null ? new String[] { lines[i] } : splitString(lines[i], sep);
		}
		return rows;
	}

	/** A table section of numbers. */
	public static int[][] getIntMatrixSection(String text, String startTag, String endTag, String sep) {
		String[][] rows = getStringMatrixLines(text, startTag, endTag, sep);
		if (rows == null) {
			return null;
		}
		int[][] result = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = new int[rows[i].length];
			for (int j = 0; j < rows[i].length; j++) {
				result[i][j] = parseInt(rows[i][j]);
			}
		}
		return result;
	}

	/** The value of the first "key=value" line, or null. */
	public static String getValue(String text, String key) {
		String[] lines = splitLines(text);
		for (int i = 0; lines != null && i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.startsWith(key)) {
				String rest = line.substring(key.length()).trim();
				if (rest.startsWith("=")) {
					return rest.substring(1).trim();
				}
			}
		}
		return null;
	}

	public static int getInt(String text, String key) {
		return parseInt(getValue(text, key));
	}

	public static byte getByte(String text, String key) {
		return parseByte(getValue(text, key));
	}

	public static boolean getBoolean(String text, String key) {
		return parseBoolean(getValue(text, key));
	}

	public static double getDouble(String text, String key) {
		return parseDouble(getValue(text, key));
	}

	public static int[] getIntArrayValue(String text, String key) {
		return getIntArray(getValue(text, key), ",");
	}

	public static short[] getShortArrayValue(String text, String key) {
		return getShortArray(getValue(text, key), ",");
	}

	public static int[][] getIntRows(String text, String key) {
		return getIntMatrix(getValue(text, key), "|", ",");
	}

	public static String[] getStringArray(String text, String key) {
		return splitString(getValue(text, key), ",");
	}

	public static String[] getStringArrayWithSep(String text, String key, String sep) {
		return splitString(getValue(text, key), sep);
	}

	public static String[][] getStringMatrixValue(String text, String key) {
		String[] rows = splitString(getValue(text, key), "|");
		if (rows == null) {
			return null;
		}
		String[][] result = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = splitString(rows[i], ",");
		}
		return result;
	}

	// ------------------------------------------------------------------ parsing

	/** Splits at every occurrence of sep, keeping empty parts; null for null text. */
	public static String[] splitString(String text, String sep) {
		if (text == null) {
			return null;
		}
		String[] parts = null;
		int start = 0;
		int at;
		while ((at = text.indexOf(sep, start)) >= 0) {
			parts = appendString(parts, text.substring(start, at));
			start = at + sep.length();
		}
		return appendString(parts, text.substring(start));
	}

	/** Decimal, or hexadecimal with a "0x" prefix ("0xff0000"); throws NumberFormatException on bad text. */
	public static int parseInt(String s) {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		s = s.trim();
		if (s.startsWith("0x") || s.startsWith("0X")) {
			return (int) Long.parseLong(s.substring(2), 16);
		}
		return Integer.parseInt(s);
	}

	public static byte parseByte(String s) {
		return (byte) parseInt(s);
	}

	public static short parseShort(String s) {
		return (short) parseInt(s);
	}

	public static double parseDouble(String s) {
		return Double.parseDouble(s.trim());
	}

	/** "1" and "true" (any case) are true; anything else, null included, is false. */
	public static boolean parseBoolean(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		return s.equals("1") || s.equalsIgnoreCase("true");
	}

	public static int[] getIntArray(String s, String sep) {
		String[] parts = splitString(s, sep);
		if (parts == null) {
			return null;
		}
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parseInt(parts[i]);
		}
		return result;
	}

	public static short[] getShortArray(String s, String sep) {
		String[] parts = splitString(s, sep);
		if (parts == null) {
			return null;
		}
		short[] result = new short[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parseShort(parts[i]);
		}
		return result;
	}

	public static byte[] getByteArray(String s, String sep) {
		String[] parts = splitString(s, sep);
		if (parts == null) {
			return null;
		}
		byte[] result = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parseByte(parts[i]);
		}
		return result;
	}

	public static int[][] getIntMatrix(String s, String rowSep, String colSep) {
		String[] rows = splitString(s, rowSep);
		if (rows == null) {
			return null;
		}
		int[][] result = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = getIntArray(rows[i], colSep);
		}
		return result;
	}

	public static short[][] getShortMatrix(String s, String rowSep, String colSep) {
		String[] rows = splitString(s, rowSep);
		if (rows == null) {
			return null;
		}
		short[][] result = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = getShortArray(rows[i], colSep);
		}
		return result;
	}

	// ------------------------------------------------------------------ strings

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** The strings joined with ","; "null" for a null array. */
	public static String joinStrings(String[] values) {
		if (values == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/** Prefixes pad until s is at least width characters long: ("5", "0", 2) -> "05". */
	public static String leftPadTo(String s, String pad, int width) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < width) {
			sb.insert(0, pad);
		}
		return sb.toString();
	}

	/** Number of decimal digits, ignoring the sign; 0 has one. */
	public static int digitCount(int value) {
		return String.valueOf(Math.abs((long) value)).length();
	}

	// ------------------------------------------------------------------ arrays: append / concat

	public static boolean[] appendBoolean(boolean[] array, boolean value) {
		int n = array == null ? 0 : array.length;
		boolean[] result = new boolean[n + 1];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	public static byte[] appendByte(byte[] array, int value) {
		int n = array == null ? 0 : array.length;
		byte[] result = new byte[n + 1];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = (byte) value;
		return result;
	}

	public static short[] appendShort(short[] array, int value) {
		int n = array == null ? 0 : array.length;
		short[] result = new short[n + 1];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = (short) value;
		return result;
	}

	public static int[] appendInt(int[] array, int value) {
		int n = array == null ? 0 : array.length;
		int[] result = new int[n + 1];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	public static String[] appendString(String[] array, String value) {
		int n = array == null ? 0 : array.length;
		String[] result = new String[n + 1];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	public static byte[][] appendByteArray(byte[][] array, byte[] value) {
		int n = array == null ? 0 : array.length;
		byte[][] result = new byte[n + 1][];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	public static short[][] appendShortArray(short[][] array, short[] value) {
		int n = array == null ? 0 : array.length;
		short[][] result = new short[n + 1][];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	public static int[][] appendIntArray(int[][] array, int[] value) {
		int n = array == null ? 0 : array.length;
		int[][] result = new int[n + 1][];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	public static Actor[] appendItem(Actor[] array, Actor value) {
		int n = array == null ? 0 : array.length;
		Actor[] result = new Actor[n + 1];
		if (n > 0) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	/** Appends value unless the array already holds it. */
	public static int[] addUnique(int[] array, int value) {
		return containsInt(array, value) ? array : appendInt(array, value);
	}

	/** a followed by b; either may be null (null when both are). */
	public static int[] concatInts(int[] a, int[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		int[] result = new int[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static int[] concat(int[] a, int[] b) {
		return concatInts(a, b);
	}

	public static short[] concatShorts(short[] a, short[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		short[] result = new short[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	// ------------------------------------------------------------------ arrays: remove
	// Each returns a new array, or null when nothing is left.

	/** Removes every occurrence of value. */
	public static int[] removeInt(int[] array, int value) {
		int[] result = null;
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] != value) {
				result = appendInt(result, array[i]);
			}
		}
		return result;
	}

	public static int[] removeIntAt(int[] array, int index) {
		if (array == null || index < 0 || index >= array.length) {
			return array;
		}
		if (array.length == 1) {
			return null;
		}
		int[] result = new int[array.length - 1];
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	public static short[] removeShortAt(short[] array, int index) {
		if (array == null || index < 0 || index >= array.length) {
			return array;
		}
		if (array.length == 1) {
			return null;
		}
		short[] result = new short[array.length - 1];
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	public static byte[] removeByteAt(byte[] array, int index) {
		if (array == null || index < 0 || index >= array.length) {
			return array;
		}
		if (array.length == 1) {
			return null;
		}
		byte[] result = new byte[array.length - 1];
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	public static int[][] removeIntRowAt(int[][] array, int index) {
		if (array == null || index < 0 || index >= array.length) {
			return array;
		}
		if (array.length == 1) {
			return null;
		}
		int[][] result = new int[array.length - 1][];
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	// ------------------------------------------------------------------ arrays: search
	// A null array holds nothing; indexOf* answer -1 when the value is absent.

	public static short indexOfInt(int[] array, int value) {
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] == value) {
				return (short) i;
			}
		}
		return -1;
	}

	public static short indexOfShort(short[] array, int value) {
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] == value) {
				return (short) i;
			}
		}
		return -1;
	}

	public static short indexOfByte(byte[] array, int value) {
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] == value) {
				return (short) i;
			}
		}
		return -1;
	}

	public static short indexOfString(String[] array, String value) {
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] != null && array[i].equals(value)) {
				return (short) i;
			}
		}
		return -1;
	}

	public static short indexOf(int[] array, int value) {
		return indexOfInt(array, value);
	}

	public static short indexOf(byte[] array, int value) {
		return indexOfByte(array, value);
	}

	public static boolean containsInt(int[] array, int value) {
		return indexOfInt(array, value) >= 0;
	}

	public static boolean containsShort(short[] array, int value) {
		return indexOfShort(array, value) >= 0;
	}

	public static boolean containsByte(byte[] array, int value) {
		return indexOfByte(array, value) >= 0;
	}

	public static boolean containsString(String[] array, String value) {
		return indexOfString(array, value) >= 0;
	}

	public static boolean contains(int[] array, int value) {
		return containsInt(array, value);
	}

	public static boolean containsId(int[] array, int value) {
		return containsInt(array, value);
	}

	public static boolean containsId(short[] array, int value) {
		return containsShort(array, value);
	}

	/** Identity test (==), as for the unit lists it is used on. */
	public static boolean containsObject(Object[] array, Object value) {
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] == value) {
				return true;
			}
		}
		return false;
	}

	/** True when the flag code is in the list (ammo flag lists such as "1,2"). */
	public static boolean hasFlag(byte[] flags, int flag) {
		return containsByte(flags, flag);
	}

	// ------------------------------------------------------------------ sorting

	/**
	 * Sorts in place by getWeight(): order 0 ascending, any other order descending. Stable; null
	 * entries go last.
	 */
	public static void sort(Weighted[] items, final int order) {
		if (items == null) {
			return;
		}
		java.util.Arrays.sort(items, new java.util.Comparator<Weighted>() {
			public int compare(Weighted a, Weighted b) {
				if (a == null || b == null) {
					return a == b ? 0 : (a == null ? 1 : -1);
				}
				int c = Double.compare(a.getWeight(), b.getWeight());
				return order == 0 ? c : -c;
			}
		});
	}

	/** sort(items, order), answering the same (sorted) array. */
	public static Weighted[] sortNodes(Weighted[] items, int order) {
		sort(items, order);
		return items;
	}

	// ------------------------------------------------------------------ geometry

	/** Rectangles (x, y, w, h) overlap; edges that only touch do not count. */
	public static boolean rectOverlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** Float form of rectOverlaps. */
	public static boolean rectsOverlapF(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** Any rectangle of one list (groups of x, y, w, h) overlaps any of the other. */
	public static boolean rectListsOverlap(int[] rects, int[] otherRects) {
		return ViewUtil.rectsIntersect(rects, otherRects);
	}

	/** Float form of rectListsOverlap. */
	public static boolean anyRectOverlap(float[] rects, float[] otherRects) {
		return ViewUtil.rectsIntersectF(rects, otherRects);
	}

	/** The segment (x1, y1)-(x2, y2) meets one of the rectangles (groups of x, y, w, h). */
	public static boolean segmentHitsRect(float x1, float y1, float x2, float y2, int[] rects) {
		for (int i = 0; rects != null && i < rects.length - 3; i += 4) {
			// Liang-Barsky clipping of the segment against the rectangle.
			float dx = x2 - x1;
			float dy = y2 - y1;
			float[] p = { -dx, dx, -dy, dy };
			float[] q = { x1 - rects[i], rects[i] + rects[i + 2] - x1, y1 - rects[i + 1], rects[i + 1] + rects[i + 3] - y1 };
			float t0 = 0f;
			float t1 = 1f;
			boolean hit = true;
			for (int k = 0; k < 4 && hit; k++) {
				if (p[k] == 0) {
					hit = q[k] >= 0;
				} else {
					float t = q[k] / p[k];
					if (p[k] < 0) {
						t0 = Math.max(t0, t);
					} else {
						t1 = Math.min(t1, t);
					}
					hit = t0 <= t1;
				}
			}
			if (hit) {
				return true;
			}
		}
		return false;
	}

	/** Rounded distance between two points. */
	public static int distance(double x1, double y1, double x2, double y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
	}

	/**
	 * Direction from (x1, y1) to (x2, y2) in degrees, 0 to below 360: 0 along +x and 90 along +y
	 * (downwards on the y-down screen), as ViewUtil.polarToXY and directionIndex4 read it.
	 */
	public static float angleDegrees(double x1, double y1, double x2, double y2) {
		double angle = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		if (angle < 0) {
			angle += 360.0;
		}
		return angle >= 360.0 ? 0f : (float) angle;
	}

	public static int angleDegreesInt(double x1, double y1, double x2, double y2) {
		return (int) angleDegrees(x1, y1, x2, y2);
	}

	public static int angleBetween(double x1, double y1, double x2, double y2) {
		return angleDegreesInt(x1, y1, x2, y2);
	}

	public static float directionAngle(double x1, double y1, double x2, double y2) {
		return angleDegrees(x1, y1, x2, y2);
	}

	public static float toRadians(float degrees) {
		return (float) Math.toRadians(degrees);
	}

	// ------------------------------------------------------------------ dates

	/** Now, as ViewUtil.now writes it. */
	public static String currentDateTime() {
		return ViewUtil.now();
	}

	/** Reads the date forms named in the class comment; throws IllegalArgumentException otherwise. */
	public static Date parseDate(String text) {
		String[] patterns = { "yyyy/M/d H:mm:ss", "yyyy-M-d H:mm:ss", "yyyy/M/d", "yyyy-M-d" };
		for (int i = 0; i < patterns.length; i++) {
			try {
				return new SimpleDateFormat(patterns[i]).parse(text.trim());
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new IllegalArgumentException("bad date: " + text);
	}

	/** Calendar days from the given date to today (0 = today, negative for a future date). */
	public static int daysSince(String dateText) {
		Calendar then = Calendar.getInstance();
		then.setTime(parseDate(dateText));
		Calendar now = Calendar.getInstance();
		long thenDay = startOfDay(then);
		long nowDay = startOfDay(now);
		return (int) Math.round((nowDay - thenDay) / 86400000.0);
	}

	private static long startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The current UTC time as "yyyy-MM-dd HH:mm:ss" (the request's "time" field). */
	public static String utcTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** The device time zone's offset from UTC now, in whole hours. */
	public static int timeZoneOffsetHours() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
	}

	// ------------------------------------------------------------------ fonts and text

	/** The font of graphics, or the one last picked while there was no graphics. */
	private static FontPool.Font font() {
		if (graphics != null) {
			return graphics.getFont();
		}
		return currentFont != null ? currentFont : BillingBridge.defaultFont;
	}

	private static void useFont(FontPool.Font f) {
		currentFont = f;
		if (graphics != null) {
			graphics.setFont(f);
		}
	}

	public static void useFontB() {
		useFont(FontPool.fontB);
	}

	/** The default font. */
	public static void useFontC() {
		useFont(BillingBridge.defaultFont);
	}

	public static void useFontD() {
		useFont(FontPool.fontD);
	}

	/** The font Russian text uses. */
	public static void useFontE() {
		useFont(FontPool.fontE);
	}

	/** Line height of the current font. */
	public static int getMode() {
		return font().getLineHeight();
	}

	public static int getFontHeight() {
		return getMode();
	}

	/** Pixel width of the text in the current font. */
	public static int textWidth(String text) {
		return font().stringWidth(text);
	}

	/** Width of one CJK character in the current font. */
	public static int chineseCharWidth() {
		return textWidth("\u4e2d");
	}

	/** wrapTextLines with no forced line breaks. */
	public static String[] wrapByWidth(String text, int width) {
		return wrapTextLines(text, null, width);
	}

	/**
	 * Splits text at each delimiter (dropped), then breaks every part into lines no wider than
	 * width in the current font, after the last space that fits if there is one, else between
	 * characters. The lines hold every other character of the text, in order.
	 */
	public static String[] wrapTextLines(String text, String delimiter, int width) {
		if (text == null) {
			return null;
		}
		String[] parts = delimiter == null ? new String[] { text } : splitString(text, delimiter);
		String[] lines = null;
		for (int p = 0; p < parts.length; p++) {
			String rest = parts[p];
			if (rest.length() == 0) {
				lines = appendString(lines, rest);
			}
			while (rest.length() > 0) {
				int end = 1;
				while (end < rest.length() && textWidth(rest.substring(0, end + 1)) <= width) {
					end++;
				}
				if (end < rest.length()) {
					int space = rest.lastIndexOf(' ', end - 1);
					if (space > 0) {
						end = space + 1;
					}
				}
				lines = appendString(lines, rest.substring(0, end));
				rest = rest.substring(end);
			}
		}
		return lines;
	}

	/** Text in color over a one-pixel shadow (down-right) in shadowColor. */
	public static void drawShadowText(Graphics g, String text, int x, int y, int color, int shadowColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/** Text in color with a one-pixel outline in outlineColor. */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Draws text with a digit-strip image (see the class comment). Characters not in the strip
	 * leave a gap. Nothing is drawn while the image is not loaded.
	 */
	public static void drawBitmapText(Graphics g, String text, int x, int y, CanvasImage image, byte spacing, byte offset,
			int extra, int anchor) {
		if (image == null || text == null || offset <= 0) {
			return;
		}
		int advance = spacing + extra;
		int height = image.getHeight();
		// Anchor bits as everywhere: 1/2/4 left/centre/right, 8/16/32 top/centre/bottom, lowest
		// set bit wins, none = left/top.
		int[] at = { x, y };
		int width = advance * text.length();
		if ((anchor & 1) == 0 && (anchor & 2) != 0) {
			at[0] -= width / 2;
		} else if ((anchor & 3) == 0 && (anchor & 4) != 0) {
			at[0] -= width;
		}
		if ((anchor & 8) == 0 && (anchor & 16) != 0) {
			at[1] -= height / 2;
		} else if ((anchor & 24) == 0 && (anchor & 32) != 0) {
			at[1] -= height;
		}
		for (int i = 0; i < text.length(); i++) {
			int glyph = BITMAP_GLYPHS.indexOf(text.charAt(i));
			if (glyph >= 0 && (glyph + 1) * offset <= image.getWidth()) {
				g.drawRegion(image, glyph * offset, 0, offset, height, 0, at[0] + i * advance, at[1], 9);
			}
		}
	}

	/** Translates g by (dx, dy); tag names the caller for debugging. */
	public static void addOffset(String tag, Graphics g, int dx, int dy) {
		g.translate(dx, dy);
	}
}
