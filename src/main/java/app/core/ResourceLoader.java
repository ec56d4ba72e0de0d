/*
 * Manages the app's local download folder. It resolves a root folder once, reads and writes small
 * text records there (language, resource and app versions, md5 values), loads downloaded assets
 * with a fallback between paired file extensions, and reads bundled internal assets.
 * initRootFolder must run before the record and asset methods, because their paths are built from
 * rootFolder. The language is cached in a static field until resetLanguage or saveLanguage clears
 * it.
 */
package app.core;

import app.ui.LangText;
import platform.BillingBridge;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ResourceLoader {
	/**
	 * 资源的本地根目录
	 */
	static String rootFolder;

	/**
	 * 当前语言的缓存
	 */
	static String language;

	public static void removeFile(String path) {
		StorageUtils.deleteFile(path);
	}

	/**
	 * 清除缓存
	 */
	public static void clearCache() {
		// Deletes the downloaded asset tree and four text records, but keeps lang.txt, res_ver.txt
		// and app_ver.txt.
		StorageUtils.deleteRecursively(new File(getRootFolder() + "/assets"));
		StorageUtils.deleteFile(getRootFolder() + "/full_md5.txt");
		StorageUtils.deleteFile(getRootFolder() + "/lang_md5.txt");
		StorageUtils.deleteFile(getRootFolder() + "/full_assets.txt");
		StorageUtils.deleteFile(getRootFolder() + "/lang_assets.txt");
	}

	/**
	 * 从文件里面读取全资源的md5值
	 */
	public static String getFullMd5() {
		// Like the other record getters, this returns an empty string rather than null when the
		// file is missing, because readFileString turns a null read into "".
		return readFileString(rootFolder + "/full_md5.txt");
	}

	/**
	 * 获取语言
	 */
	public static String getLanguage() {
		if (language == null) {
			// 从文件中获取语言
			String lang = readFileString(rootFolder + "/lang.txt");
			// An empty or missing lang.txt falls back to the system language. If that is null too,
			// language stays null and the next call reads again.
			if (lang == null || lang.equals("")) {
				// 取系统语言
				lang = SystemInfo.getLanguage();
			}
			language = lang;
		}
		return language;
	}

	/**
	 * 从文件里面读取语言资源的md5值
	 */
	public static String getLangMd5() {
		return readFileString(rootFolder + "/lang_md5.txt");
	}

	/**
	 * 读取记录，该app版本
	 */
	public static String getAppVersion() {
		return readFileString(rootFolder + "/app_ver.txt");
	}

	/***
	 * 读取记录，当前资源版本
	 */
	public static String getResVersion() {
		return readFileString(rootFolder + "/res_ver.txt");
	}

	/**
	 * 获取本地目录
	 */
	public static String getRootFolder() {
		return rootFolder;
	}

	/**
	 * 获取转换后的语言代码
	 */
	public static String getLanguageCode() {
		return LangText.translate(getLanguage());
	}

	/**
	 * 初始化根目录
	 */
	public static void initRootFolder() {
		rootFolder = Gdx.files.getLocalStoragePath();
		// On desktop the files live in a download/ subfolder under the local storage path, created
		// here if absent.
		if (BillingBridge.platform.getType() == Application.ApplicationType.Desktop) {
			// pc端，需要特殊处理
			rootFolder = rootFolder + "download/";
			File dir = new File(rootFolder);
			if (dir.exists() == false) {
				dir.mkdirs();
			}
		}
		// Strips one trailing separator so callers can append "/name"; for example "base/" becomes
		// "base".
		if (rootFolder.endsWith("/") || rootFolder.endsWith("\\")) {
			rootFolder = rootFolder.substring(0, rootFolder.length() - 1);
		}
		Log.debugLog("获取到本地目录rootFolder=" + rootFolder);
	}

	/**
	 * 加载资源数据（如版本文件等等）
	 */
	public static byte[] loadAsset(String path) {
		// Adds a leading slash, so "a.png" and "/a.png" both map to rootFolder + "/assets/a.png".
		if (path.startsWith("/") == false) {
			path = "/" + path;
		}
		String url = rootFolder + "/assets" + path;
		byte[] data = readFileBytes(url);
		// When the exact file is absent, this tries its paired extension: .png and .gf swap, and
		// so do .txt and .bin. For example, a missing "/ui/a.png" falls back to "/ui/a.gf". Other
		// extensions get no fallback and return null.
		if (data == null) {
			String url2 = null;
			if (url.endsWith(".png")) {
				// 处理png
				url2 = url.substring(0, url.length() - 4) + ".gf";
			} else if (url.endsWith(".gf")) {
				// 处理.gf
				url2 = url.substring(0, url.length() - 3) + ".png";
			} else if (url.endsWith(".txt")) {
				// 处理txt文件
				url2 = url.substring(0, url.length() - 4) + ".bin";
			} else if (url.endsWith(".bin")) {
				// 处理bin文件
				url2 = url.substring(0, url.length() - 3) + ".txt";
			} else {
				// 其他后缀为null
				url2 = null;
			}
			if (url2 != null) {
				data = readFileBytes(url2);
				if (data != null) {
					// Only .gf and .bin contents go through XorCipher.encrypt; a .png or .txt
					// fallback is returned as read.
					if (url2.endsWith(".gf") || url2.endsWith(".bin")) {
						return XorCipher.encrypt(data);
					}
				}
			}
			return data;
		}
		// The same extension rule applies when the requested file itself exists.
		if (url.endsWith(".gf") || url.endsWith(".bin")) {
			return XorCipher.encrypt(data);
		}
		return data;
	}

	/**
	 * 读取指定路径的文件数据，文件不存在时返回null
	 */
	public static byte[] readFileBytes(String path) {
		try {
			FileHandle resource = Gdx.files.absolute(path);
			// A missing file gives null without logging; only exceptions print a stack trace.
			if (resource.exists() == false) {
				return null;
			}
			byte[] data = resource.readBytes();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取资源流文件
	 */
	public static byte[] readAssetStream(String path) {
		try {
			if (path.startsWith("/") == false) {
				path = "/" + path;
			}
			// Internal handles take a path without the leading slash, so the slash added above is
			// stripped here.
			FileHandle resource = Gdx.files.internal(path.substring(1));
			if (resource.exists() == false) {
				return null;
			}

			InputStream in = resource.read();
			// A length over Integer.MAX_VALUE, or a reported length of zero, uses the chunked read
			// below instead of a fixed-size buffer.
			int size = resource.length() > Integer.MAX_VALUE ? -1 : (int) resource.length();
			byte[] buf;
			if (size > 0) {
				buf = new byte[size];
				int read = 0;
				// read may return fewer bytes than asked, so this loops until the buffer is full.
				// An early end of stream leaves the tail zero-filled.
				while (read < size) {
					int i = in.read(buf, read, size - read);
					if (i < 0) {
						break;
					}
					read += i;
				}
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] tmpBuf = new byte[4096];
				int i;
				while ((i = in.read(tmpBuf)) != -1) {
					out.write(tmpBuf, 0, i);
				}
				buf = out.toByteArray();
			}
			in.close();
			// Bundled .bin and .gf assets pass through CommonUtil.decodeBytes, while downloaded
			// ones in loadAsset use XorCipher.encrypt.
			if (path.endsWith(".bin") || path.endsWith(".gf")) {
				return CommonUtil.decodeBytes(buf);
			} else {
				return buf;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取文件字符串
	 */
	private static String readFileString(String path) {
		byte[] data = readFileBytes(path);
		if (data != null) {
			return new String(data);
		}
		return "";
	}

	/**
	 * 重置语言
	 */
	public static void resetLanguage() {
		language = null;
	}

	/**
	 * 保存版本
	 */
	public static void saveResVersion(String version) {
		writeFile(rootFolder + "/res_ver.txt", version.getBytes());
	}

	/**
	 * 保存语言
	 */
	public static void saveLanguage(String lang) {
		String langPath = getRootFolder() + "/lang.txt";
		writeFile(langPath, lang.getBytes());
		// Clears the cached language so the next getLanguage call reads lang.txt again.
		resetLanguage();
	}

	/**
	 * 开始下载
	 */
	public static void startDownload(String and_url, ZipExtractor.ExtractListener listener) {
		ZipExtractor extractor = new ZipExtractor();
		extractor.extract(and_url, listener);
	}

	/**
	 * 写文件
	 */
	public static void writeFile(String path, byte[] data) {
		try {
			// The path is used as given, so it matches the paths that reads use.
			FileHandle resource = Gdx.files.absolute(path);
			// Creates missing parent directories first; writeBytes with false overwrites any
			// existing file.
			resource.parent().mkdirs();
			resource.writeBytes(data, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
