// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils;

import android.util.Log;

public class Logger {
	private static boolean mIsDebug = false;

	public static void setIsDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}

	public static void v(String tag, String msg) {
		if (mIsDebug)
			Log.v(String.valueOf(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (mIsDebug)
			Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (mIsDebug)
			Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (mIsDebug)
			Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
