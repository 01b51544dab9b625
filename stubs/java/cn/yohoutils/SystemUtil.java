// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.yohoutils.Model.VersionBaseInfo;

public class SystemUtil {
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The installed version name and code; null if the package is not found. */
	public static VersionBaseInfo getAppVerInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			VersionBaseInfo verInfo = new VersionBaseInfo();
			verInfo.mVerName = info.versionName;
			verInfo.mVerCode = info.versionCode;
			return verInfo;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getSystemTime(String format) {
		return getFormatTime(System.currentTimeMillis(), format);
	}

	public static String getFormatTime(long millis, String format) {
		return new SimpleDateFormat(format == null ? DEFAULT_FORMAT : format).format(new Date(millis));
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
