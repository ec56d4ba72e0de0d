/*
 * Wraps file deletion and libGDX Preferences storage. Plain values go to the "global" preferences,
 * and a device id is generated once and kept in "uuid". Account data and other protected values
 * are stored as XorCipher.decrypt output encoded with Base642; the getters reverse this with
 * Base642.decode, then XorCipher.encrypt, then UTF-8. Each preference write ends with flush so the
 * change is persisted.
 */
package app.core;

import java.io.File;
import java.util.UUID;

import json.JsonObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class StorageUtils {

	/**
	 * 清除存储
	 */
	public static void clearPrefs(String name) {
		Preferences pref = Gdx.app.getPreferences(name);
		pref.clear();
		pref.flush();
	}

	/**
	 * Works depth-first: children are removed before the directory itself, because File.delete
	 * fails on a non-empty directory. Failed deletions are ignored.
	 */
	public static void deleteRecursively(File file) {
		if (file.exists()) {
			File[] files = file.listFiles();
			// listFiles returns null for a plain file, so a file argument is simply deleted below.
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						deleteRecursively(f);
					} else {
						f.delete();
					}
				}
			}
			file.delete();
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 获取唯一码，首次调用时生成并保存到偏好中
	 */
	public static String getUniqueId() {
		Preferences pref = Gdx.app.getPreferences("uuid");
		// The first call stores a random UUID; later calls return the same value until the "uuid"
		// preferences are cleared.
		String uniqueId = pref.getString("PREF_UNIQUE_ID", null);
		if (uniqueId == null) {
			uniqueId = UUID.randomUUID().toString();
			pref.putString("PREF_UNIQUE_ID", uniqueId);
			pref.flush();
		}
		return uniqueId;
	}
	
	/**
	 * 获取加密的偏好值
	 */
	public static String getEncryptedPref(String name, String key) {
		try {
			Preferences pref = Gdx.app.getPreferences(name);

			String str = pref.getString(key, null);
			if (str == null) {
				return null;
			}

			byte[] b = XorCipher.encrypt(Base642.decode(str));
			return new String(b, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Malformed stored data is logged and yields null, the same result as a missing key.
		return null;
	}

	/**
	 * 获取全局偏好值
	 */
	public static String getGlobalPref(String key) {
		try {
			Preferences pref = Gdx.app.getPreferences("global");
			String str = pref.getString(key, null);
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取账号数据
	 */
	public static String getAccount() {
		try {
			Preferences pref = Gdx.app.getPreferences("account");

			String str = pref.getString("account", null);
			if (str == null) {
				return null;
			}

			// Same decoding as getEncryptedPref, with name and key both "account".
			byte[] encrypted = XorCipher.encrypt(Base642.decode(str));
			return new String(encrypted, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存加密的偏好值
	 */
	public static void putEncryptedPref(String name, String key, String value) {
		try {
			Preferences pref = Gdx.app.getPreferences(name);

			byte[] encrypted = XorCipher.decrypt(value.getBytes("UTF-8"));
			pref.putString(key, Base642.encode(encrypted));
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存全局偏好值
	 */
	public static void putGlobalPref(String key, String value) {
		try {
			Preferences pref = Gdx.app.getPreferences("global");
			pref.putString(key, value);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存账号数据
	 */
	public static void saveAccount(JsonObject account) {
		try {
			// Stores the account's JSON text; getAccount returns it as a String, not a JsonObject.
			String jsonStr = account.toString();
			Preferences pref = Gdx.app.getPreferences("account");
			byte[] encrypted = XorCipher.decrypt(jsonStr.getBytes("UTF-8"));
			pref.putString("account", Base642.encode(encrypted));
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
