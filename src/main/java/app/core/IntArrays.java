package app.core;

/**
 * The array and rectangle helpers PathFinder, Weapon and WeaponManager call under this name; each
 * is CommonUtil's method of the same name.
 */
public class IntArrays {

	public static boolean rectsOverlapF(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
		return CommonUtil.rectsOverlapF(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	public static boolean containsInt(int[] array, int value) {
		return CommonUtil.containsInt(array, value);
	}

	public static short indexOfInt(int[] array, int value) {
		return CommonUtil.indexOfInt(array, value);
	}
}
