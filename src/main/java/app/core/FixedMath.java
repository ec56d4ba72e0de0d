package app.core;

/**
 * Fixed-point numbers in a long with 16 fraction bits (16.16): fromInt(3) is 3 << 16. Sparkle keeps
 * its positions and speeds in this form and also adds them with plain +=.
 */
public class FixedMath {

	/** Number of fraction bits. */
	public static final int SHIFT = 16;

	public static long fromInt(int value) {
		return ((long) value) << SHIFT;
	}

	/** The integer part, rounded towards negative infinity. */
	public static int toInt(long value) {
		return (int) (value >> SHIFT);
	}

	public static long add(long a, long b) {
		return a + b;
	}
}
