// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (this old API is not served by any registry); lets the app's code run, reporting nothing: each call is only written, one line each, to umeng.log in the app's files dir.
package com.umeng.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

public class MobclickAgent {
	public static void onResume(Context context) {
		record(context, "onResume", context.getClass().getName());
	}

	public static void onPause(Context context) {
		record(context, "onPause", context.getClass().getName());
	}

	public static void onError(Context context) {
		// Unlike Umeng's SDK, where this call turns on crash reporting, this stub catches nothing
		// and only writes the call.
		record(context, "onError", context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		record(context, "onEvent", eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record(context, "onEvent", eventId + "\t" + map);
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
		record(context, "onEventDuration", eventId + "\t" + duration);
	}

	/** Appends "call TAB what" to <filesDir>/umeng.log. */
	private static synchronized void record(Context context, String call, String what) {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), "umeng.log"), true), "UTF-8")) {
			w.write(call + "\t" + what + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
