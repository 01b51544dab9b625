/*
 * Sets up process-wide state when the app starts and keeps it in static fields that other classes
 * read. onCreate runs in a fixed order: it stores the instance for getContext, measures the
 * device, builds a device ID, reads the version name, derives SESSION and USER_AGENT, and only
 * then starts the start-up logging. The screen sizes, USER_AGENT, SESSION and VERNAME stay at
 * their defaults until onCreate has run. showProgressDialog is a shared helper for showing a
 * loading spinner from any Activity.
 */
package cn.prirator.magazinegirl;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.yohoutils.Logger;
import cn.yohoutils.SafetyUtil;
import cn.yohoutils.SystemUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YohoZineApplication extends Application {

	public enum AppType {
		YOHOFASHION, YOHOGIRL
	}

	/**
	 * Default to 0 and are not assigned in this class; onCreate reads SCREEN_W and SCREEN_H into
	 * USER_AGENT after calling getScreenSize, so if they are still 0 that part reads "0x0".
	 */
	public static int SCREEN_H = 0;
	public static int SCREEN_W = 0;
	public static int SCREEN_DPI = 0;

	public static int SCREEN_IMG_H = 256;
	public static int SCREEN_IMG_W = 256;
	public static int StatusBarHeight = 0;
	public static int TitleHeight = 0;

	public static boolean ISPADDEVICE = false;

	/**
	 * Null until onCreate runs; VERNAME also stays null when no version info can be read.
	 */
	public static String USER_AGENT;
	public static String VERNAME;
	public static String SESSION;
	/**
	 * Only used as the last part of the checksum source; the key itself is never added to
	 * USER_AGENT, only the MD5 digest of the combined string.
	 */
	private final String CHECKSUM_KEY = "CHECKSUM_KEY_PLACEHOLDER";

	public static String LANGUAGE_COUNTRY;

	public static Map<String, Object> mHashMap = new HashMap<String, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext() returns null until this assignment runs.
		context = this;
		FileUtil.checkSDCardFolder();
		YohoEUtil.getScreenSize(getApplicationContext());
		ISPADDEVICE = YohoEUtil.isAPadDevice(getApplicationContext());
		// The platform code is 1 for a phone and 2 when isAPadDevice reports a pad.
		int paltform = 1;
		if (ISPADDEVICE) {
			paltform = 2;
		}
		SystemLogUtils.setPlatform(paltform);
		Logger.setIsDebug(true);

		StatusBarHeight = YohoEUtil
				.getStatusBarHeight(getApplicationContext());
		Locale locale = getResources().getConfiguration().locale;
		// For example, a Chinese locale for China gives "zh_CN".
		LANGUAGE_COUNTRY = locale.getLanguage() + "_" + locale.getCountry();

		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String devId = mTelephonyManager.getDeviceId();
		String android_Id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Falls back to ANDROID_ID when there is no device ID; otherwise both are joined with no
		// separator, so "A" and "B" give "AB".
		if (devId == null) {
			devId = android_Id;
		} else {
			if (android_Id != null) {
				devId += android_Id;
			}
		}
		String appNameEn = getResources().getString(R.string.app_name_en);

		ConfigManager.versionInfo = SystemUtil
				.getAppVerInfo(getApplicationContext());
		if (ConfigManager.versionInfo != null)
			VERNAME = ConfigManager.versionInfo.mVerName;

		// 会话标识和带校验和的 User-Agent
		long sessionId = System.currentTimeMillis() / 1000;
		// With devId "AB" and sessionId 1700000000 the source is "AB_1700000000_" followed by
		// CHECKSUM_KEY; sessionId is in whole seconds.
		String checkSumSource = devId + "_" + sessionId + "_" + CHECKSUM_KEY;
		String checkSum = SafetyUtil.encryptStringToMd5(checkSumSource, "32");
		SESSION = devId + "_" + sessionId;
		StringBuilder mUserAgent = new StringBuilder();
		// Eight comma-separated fields in this order: devId, sessionId, checksum, model, WxH,
		// "Android " plus the release, the English app name plus VERNAME, and "+8".
		mUserAgent.append(devId).append(",").append(sessionId).append(",")
				.append(checkSum).append(",").append(Build.MODEL).append(",")
				.append(SCREEN_W + "x" + SCREEN_H).append(",")
				.append("Android " + Build.VERSION.RELEASE).append(",")
				.append(appNameEn + " " + VERNAME).append(",").append("+8");
		USER_AGENT = mUserAgent.toString();
		// These run last, so USER_AGENT, SESSION and the platform code are already set when they
		// are called.
		SystemLogUtils.postDataWhenStart();
		SystemLogUtils.initFile();
	}

	/**
	 * The dialog is shown before it is returned, and the back key can cancel it; the caller keeps
	 * the reference so it can dismiss it.
	 */
	public static ProgressDialog showProgressDialog(Activity activity) {
		ProgressDialog mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(activity.getResources().getString(
				R.string.data_loading));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		return mProgressDialog;
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		// 低内存的时候执行
		super.onLowMemory();
	}

	private static YohoZineApplication context;
	
	public static boolean hasException;

	public static Context getContext() {
		return context;
	}

}
