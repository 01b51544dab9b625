// Stand-in for the Sina Weibo SDK class com.weibo.sdk.android.Weibo (not served by any registry); lets the app's code run.
package com.weibo.sdk.android;

public class Weibo {
	public static boolean isWifi = false;
	private static Weibo mInstance;
	public String mAppKey;
	public String mRedirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null)
			mInstance = new Weibo();
		mInstance.mAppKey = appKey;
		mInstance.mRedirectUrl = redirectUrl;
		return mInstance;
	}
}
