package platform;

import java.util.Locale;

/**
 * Formats a byte count for the download prompts and progress text of the title menu (MainMenu):
 * below 1 KB as "N B", below 1 MB as "N.N KB", otherwise "N.N MB".
 */
public final class SizeFormatter {
	private SizeFormatter() {
	}

	public static String format(long bytes) {
		if (bytes < 1024L) {
			return bytes + " B";
		}
		if (bytes < 1024L * 1024L) {
			return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
	}
}
