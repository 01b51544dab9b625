// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.api.util.Util (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

public class Util {
	private static final String PREFS = "ANDROID_SDK";

	/** The SDK configuration; APP_KEY must be numeric (callers pass it to Long.valueOf). */
	public static Properties getConfig() {
		Properties config = new Properties();
		config.setProperty("APP_KEY", "100000001");
		config.setProperty("APP_KEY_SEC", "YOUR_TENCENT_APP_SECRET");
		return config;
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The stored value, or "" when the key is missing. */
	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
