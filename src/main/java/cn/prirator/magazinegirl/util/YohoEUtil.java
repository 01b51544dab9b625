/*
 * Static helpers for an Android reading app: screen measurement and pad detection, network and
 * soft-keyboard checks, relative time labels, image URL resizing and status-bar height. Screen
 * size is cached in static fields of the application class. getScreenSize fills them, and
 * isAPadDevice and geyScreenInch call it before reading them. The time helpers parse every string
 * with the pattern yyyy-MM-dd HH:mm:ss and return the input unchanged when parsing fails.
 */
package cn.prirator.magazinegirl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.prirator.magazinegirl.YohoZineApplication;
import cn.yohoutils.SystemUtil;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YohoEUtil {
	/**
	 * Measures the display only while width or height is still 0, then orders the pair so SCREEN_W
	 * holds the shorter side. A 1920x1080 landscape reading ends as W=1080 and H=1920, which keeps
	 * later math independent of orientation. The DPI is written only when it is still 0.
	 */
	public static void getScreenSize(Context context) {
		if (YohoZineApplication.SCREEN_W == 0
				|| YohoZineApplication.SCREEN_H == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			YohoZineApplication.SCREEN_H = metrics.heightPixels;
			YohoZineApplication.SCREEN_W = metrics.widthPixels;
			if (YohoZineApplication.SCREEN_DPI == 0) {
				YohoZineApplication.SCREEN_DPI = metrics.densityDpi;
			}
		}
		// 小的在前，大的在后...
		if (YohoZineApplication.SCREEN_W > YohoZineApplication.SCREEN_H) {
			int i = YohoZineApplication.SCREEN_H;
			YohoZineApplication.SCREEN_H = YohoZineApplication.SCREEN_W;
			YohoZineApplication.SCREEN_W = i;
		}
	}

	/**
	 * 是否是pad设备:两个判断条件，第一个是屏幕像素必须大于等于786432，第二个是屏幕对角线英寸数*1000
	 * >=6500。
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAPadDevice(Context context) {
		// Example: 1536x2048 at 320 dpi gives 3145728 pixels, which passes the pixel test. Its
		// diagonal is 2560 px / 320 = 8 inches, scored 8000, so it counts as a pad. Below API 11
		// the result is always false.
		boolean isPad = false;
		if (Build.VERSION.SDK_INT >= 11) {
			getScreenSize(context);
			if (YohoZineApplication.SCREEN_W * YohoZineApplication.SCREEN_H >= 786432) {
				int widthInch = geyScreenInch(context);
				if (!(widthInch < 6500)) {
					isPad = true;
				}
			}
		}
		return isPad;
	}

	/**
	 * Returns the screen diagonal in thousandths of an inch, truncated. For example, 1080x1920 at
	 * 480 dpi gives sqrt(4852800) ≈ 2202.9 px, which is 4.589 in and returns 4589.
	 */
	private static int geyScreenInch(Context context) {
		// 算出屏幕对角线的像素
		getScreenSize(context);
		double squarePixels = Math
				.sqrt((YohoZineApplication.SCREEN_W * YohoZineApplication.SCREEN_W + YohoZineApplication.SCREEN_H
						* YohoZineApplication.SCREEN_H));
		// 算出屏幕对角线的英寸
		double squareInch = squarePixels / YohoZineApplication.SCREEN_DPI;
		return (int) (1000 * squareInch);
	}

	/**
	 * 判断网络状态
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static boolean yohoIsNetworkAvailable(Context context) {
		// True only when an active network exists, reports connected and has state CONNECTED. A
		// missing ConnectivityManager or no active network gives false.
		boolean networkAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					networkAvailable = true;
				}
			}
		}
		return networkAvailable;
	}

	/**
	 * 
	 * @Title: hideKeyboard
	 * @Description: 隐藏虚拟键盘
	 * @param et
	 * @return: void
	 */
	public static void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field's window token tells the input method which window's keyboard to hide.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * 显示虚拟键盘
	 * 
	 * @param et
	 */
	public static void showKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than only showing it, so calling this
		// while the keyboard is already up can hide it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static String getToday0() {
		// Digits and colons are not pattern letters, so the time part is copied literally and the
		// result is today's date at local midnight, which getDisplayTime uses as the start of
		// today.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd 00:00:00");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 获取适合用户查看的时间
	 * 
	 * @param srcTime
	 *            要被转换的时间
	 * @return 转换后
	 */
	public static String getDisplayTime(String srcTime) {
		String retTime;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time0 = getToday0();
			// The system time string is parsed with the same pattern, so it must use that format;
			// any ParseException makes the method return srcTime unchanged.
			String currentTime = SystemUtil.getSystemTime(null);
			Date current = formatter.parse(currentTime);
			Date src = formatter.parse(srcTime);
			Date t0 = formatter.parse(time0);
			// Within the last hour the label counts whole elapsed minutes, so 30 minutes gives
			// "30分钟前". Under a minute, or a source time in the future, gives temp ≤ 0 and "刚刚".
			if (current.getTime() - src.getTime() <= 60 * 60 * 1000) {
				long temp = (current.getTime() - src.getTime()) / (60 * 1000);

				if (temp > 0)
					retTime = temp + "分钟前";
				else
					retTime = "刚刚";
			} else if (src.getTime() - t0.getTime() > 0) {
				// Older than an hour but after today's midnight shows "今天 HH:mm". An earlier time
				// in the same calendar year drops the year, and anything older shows the full
				// date.
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				retTime = "今天 " + time.format(src.getTime());
			} else if (src.getYear() == t0.getYear()) {
				SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
				retTime = time.format(src.getTime());
			} else {
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				retTime = time.format(src.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return srcTime;
		}
		return retTime;
	}

	/**
	 * 获取适合用户查看的时间
	 * 
	 * @param srcTime
	 *            要被转换的时间
	 * @param type
	 *            - news 为新闻界面的时间 feature 为精选界面的时间
	 * @return 转换后
	 */
	public static String getFeatureDisplayTime(String srcTime, String type) {
		String retTime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time0 = getToday0();
			String currentTime = SystemUtil.getSystemTime(null);
			// The current time and midnight are parsed only so that a malformed value raises
			// ParseException and returns srcTime; the parsed dates are not used. A type other than
			// "news" or "feature" leaves the result as "".
			formatter.parse(currentTime);
			Date src = formatter.parse(srcTime);
			formatter.parse(time0);
			if ("news".equals(type)) {
				SimpleDateFormat time = new SimpleDateFormat("MM.dd HH:mm");
				retTime = time.format(src.getTime());
			} else if ("feature".equals(type)) {
				SimpleDateFormat time = new SimpleDateFormat("yyyy年MM月dd日");
				retTime = time.format(src.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return srcTime;
		}
		return retTime;
	}

	public static String formImageUrl(String imageUrl, int screenW,
			int screenH, String argument, boolean isHalfScreen) {
		// Null or empty input yields "". URLs without the host string, or under its User/ or
		// Photo/ paths, come back untouched.
		String newImageUrl = "";
		if (imageUrl == null || "".equals(imageUrl)) {
			return newImageUrl;
		}
		if (!imageUrl.contains("prirator.cn")
				|| imageUrl.contains("http://www.prirator.cn/User/")
				|| imageUrl.contains("http://www.prirator.cn/Photo/")) {
			return imageUrl;
		}
		int height = 0;
		// screenH is not read here; the width picks a square size bucket. Half-screen widths up to
		// 280 become 240x240 and wider ones 320x320; full-screen widths up to 560 become 480x480
		// and wider ones 640x640.
		if (isHalfScreen) {
			if (screenW <= 280) {
				height = 240;
				screenW = 240;
			} else {
				height = 320;
				screenW = 320;
			}
		} else {
			if (screenW <= 560) {
				height = 480;
				screenW = 480;
			} else {
				height = 640;
				screenW = 640;
			}
		}
		// Only the first img01 is rewritten, but every img02 is.
		imageUrl = imageUrl.replaceFirst("img01", "img03");
		imageUrl = imageUrl.replace("img02", "img04");
		String stringNumber = "-" + screenW + "x" + height + "-" + argument;
		// The pattern needs exactly four digits on each side of the x, so an existing tag such as
		// -640x640-c does not match and a second tag is inserted instead.
		String dimension = "-\\d{4}x\\d{4}-\\w+";
		// 注意转义字符的用法
		Pattern p = Pattern.compile(dimension);

		Matcher match = p.matcher(imageUrl);

		if (match.find()) {

			newImageUrl = imageUrl.replaceFirst(dimension, stringNumber);

		} else {

			// Without a matching tag, the size goes before the last dot: with 320 and "c",
			// .../a.jpg becomes .../a-320x320-c.jpg.
			StringBuilder stringBuilder = new StringBuilder(imageUrl);

			stringBuilder.insert(stringBuilder.lastIndexOf("."), stringNumber);
			newImageUrl = stringBuilder.toString();
		}
		return newImageUrl;
	}

	/**
	 * 按给定宽高和类型生成图片地址
	 */
	public static String formImageUrl(String imageUrl, int screenW,
			int screenH, String argument) {
		// Same rewrite as the five-argument form, but it uses screenW and screenH exactly as
		// given, with no bucketing.
		String newImageUrl = "";
		if (imageUrl == null || "".equals(imageUrl)) {
			return newImageUrl;
		}
		if (!imageUrl.contains("prirator.cn")
				|| imageUrl.contains("http://www.prirator.cn/User/")
				|| imageUrl.contains("http://www.prirator.cn/Photo/")) {
			return imageUrl;
		}
		imageUrl = imageUrl.replaceFirst("img01", "img03");
		imageUrl = imageUrl.replace("img02", "img04");
		String stringNumber = "-" + screenW + "x" + screenH + "-" + argument;
		String dimension = "-\\d{4}x\\d{4}-\\w+";
		// 注意转义字符的用法
		Pattern p = Pattern.compile(dimension);

		Matcher match = p.matcher(imageUrl);

		if (match.find()) {

			newImageUrl = imageUrl.replaceFirst(dimension, stringNumber);

		} else {

			StringBuilder stringBuilder = new StringBuilder(imageUrl);

			stringBuilder.insert(stringBuilder.lastIndexOf("."), stringNumber);
			newImageUrl = stringBuilder.toString();
		}
		return newImageUrl;
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		// Reads the status_bar_height resource id from the platform's internal dimen class by
		// reflection and resolves it to pixels. Any failure is printed and 0 is returned.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
}
