// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (this old API is not served by any registry); lets the app's code run, reporting nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
	}
}
