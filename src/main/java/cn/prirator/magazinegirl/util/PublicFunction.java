/*
 * Static helpers shared across the app: preference reads and writes, a network check that also
 * writes the shared ConfigManager fields, opening one of three partner apps or its market page,
 * loading a bitmap from a file or an idf entry, and an MD5 hex digest. openApp and
 * getBitMapFromFile also log events through SystemLogUtils.
 */
package cn.prirator.magazinegirl.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cn.yohoutils.SystemUtil;
import cn.yohoutils.Model.VersionBaseInfo;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 公共方法
 */
public class PublicFunction {

	// 合作应用包名，下标与openApp的which一致: 0 商城, 1 电子杂志, 2 品牌活动
	public static final String PKG_SHOP = "cn.prirator.shop";
	public static final String PKG_EZINE = "cn.prirator.ezine";
	public static final String PKG_BRAND = "cn.prirator.brandevent";
	/**
	 * The index order defines openApp's which argument, so reordering changes which app each
	 * caller opens.
	 */
	private static final String[] APP_PACKAGES = { PKG_SHOP, PKG_EZINE, PKG_BRAND };
	private static final String APP_DOWNLOAD_URL = "market://details?id=";

	/**
	 * 页面设计尺寸到像素的缩放比例，由阅读器设置
	 */
	public static float mScaling;

	public static void checkSDCardFolder() {
		FileUtil.checkSDCardFolder();
	}

	public static void saveIntDataBySharedPreferences(Context c, String prefsName, String key, int value) {
		c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static int getIntDataFromSharedPreferences(Context c, String prefsName, String key) {
		// Returns 0 when the key was never saved, so a stored 0 and a missing value look the same.
		return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
	}

	/**
	 * 删除杂志书签
	 */
	public static void clearZinebookmark(Context c, String magazineId) {
		c.getSharedPreferences(ZineStaticVariable.MAGAZINE_MRAK, Context.MODE_PRIVATE).edit()
				.remove(magazineId).commit();
	}

	/**
	 * 判断网络是否可用，同时更新ConfigManager.isNetAvailable和ConfigManager.NET_TYPE
	 */
	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean available = info != null && info.isConnected();
		ConfigManager.isNetAvailable = available;
		if (available) {
			// Wi-Fi is reported as the fixed label WiFi. Any other connected type uses the
			// platform's type name.
			ConfigManager.NET_TYPE = info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : info.getTypeName();
		} else {
			ConfigManager.NET_TYPE = null;
		}
		return available;
	}

	/**
	 * 获取当前版本，包名找不到时返回null
	 */
	public static VersionBaseInfo getAppVerInfo(Context c) {
		return SystemUtil.getAppVerInfo(c);
	}

	/**
	 * 打开合作应用，未安装时打开其下载页
	 */
	public static void openApp(Context c, int which) {
		// An out-of-range index does nothing and logs nothing.
		if (which < 0 || which >= APP_PACKAGES.length) {
			return;
		}
		String pkg = APP_PACKAGES[which];
		SystemLogUtils.writeLog(c, SystemLogUtils.EventName.OPEN_APP, new String[] { pkg });
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(pkg);
		// When the package has no launch intent, the market details page for that package is
		// opened instead.
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_DOWNLOAD_URL + pkg));
		}
		// This flag is needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			c.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取图片: 本地文件路径，或idf包内的资源引用；失败返回null
	 */
	public static Bitmap getBitMapFromFile(Context c, String path) {
		if (path == null) {
			return null;
		}
		try {
			// A real file on disk is decoded directly. Any other path goes to IDFParse.readEntry,
			// and null bytes from it yield null.
			if (new File(path).isFile()) {
				return BitmapFactory.decodeFile(path);
			}
			byte[] data = IDFParse.readEntry(path);
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			SystemLogUtils.writeLog(c, SystemLogUtils.EventName.OOM,
					new String[] { ZineStaticVariable.mMagazineID, path });
			return null;
		}
	}

	/**
	 * 字节数组的MD5，32位小写十六进制(mode为""时取默认)
	 */
	public static String encryptBytesToMd5(byte[] bytes, String mode) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 and padding to two digits gives exactly 32 hex characters for
				// the 16-byte digest. For example, byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
