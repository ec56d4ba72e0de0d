/*
 * Reports default-locale codes and an estimate of device memory in bytes, which is computed once
 * and kept in a static field.
 */
package app.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class SystemInfo {
	private static long cachedMemory;

	public static String getCountry() {
		return Locale.getDefault().getISO3Country().toUpperCase();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * On Android it reads the first line of /proc/meminfo and scales the second token from kB to
	 * bytes, so "MemTotal: 2048000 kB" gives 2097152000. Desktop uses the JVM's max heap, and
	 * other platforms get 512 MiB. A failure stores 0, which counts as unset, so the next call
	 * tries again.
	 */
	public static long getMemoryBytes() {
		if (cachedMemory != 0) {
			return cachedMemory;
		}

		Application.ApplicationType kind = Gdx.app.getType();

		try {
			if (kind == Application.ApplicationType.Android) {
				BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
				String line = reader.readLine();

				reader.close();
				{
					cachedMemory = Long.parseLong(line.split("\\s+")[1]) * 1024L;
				}
			} else if (kind == Application.ApplicationType.Desktop) {
				{
					cachedMemory = Runtime.getRuntime().maxMemory();
				}
			} else {
				{
					cachedMemory = 512L * 1024 * 1024;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			{
				cachedMemory = 0;
			}
		}

		return cachedMemory;
	}
}
