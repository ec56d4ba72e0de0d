/*
 * Console logging helpers: the debug methods print only while Cheats.enabled is set, while
 * printLine always prints.
 */
package app.core;

import app.ui.Cheats;

public class Log {
	public static void debugPrint(Object value) {
		if (Cheats.enabled) {
			System.out.println(value);
		}
	}

	public static void debugLog(String message) {
		if (Cheats.enabled) {
			System.out.println(message);
		}
	}

	public static void debug(String message) {
		debugLog(message);
	}

	public static void printLine(String msg) {
		System.out.println(msg);
	}
}
