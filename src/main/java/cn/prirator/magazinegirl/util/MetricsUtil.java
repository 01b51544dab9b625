/*
 * Scales sizes designed for a 320x480dp screen to the current screen using two static factors.
 * getCurrentWindowMetrics must run before the two size getters. Until it runs, both factors stay
 * at 1, so the getters return the design size unchanged.
 */
package cn.prirator.magazinegirl.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸适配: 设计尺寸按当前屏幕(dp)与基准屏幕(320x480dp)的比例缩放
 */
public class MetricsUtil {

	private static final float BASE_WIDTH = 320f;
	private static final float BASE_HEIGHT = 480f;

	/**
	 * 当前屏幕dpi
	 */
	public static int CURRENT_DENSITY = DisplayMetrics.DENSITY_DEFAULT;
	private static float mWidthScale = 1f;
	private static float mHeightScale = 1f;

	/**
	 * 读取当前屏幕参数，须在getCurrentWidthSize/getCurrentHeightSize之前调用
	 */
	public static void getCurrentWindowMetrics(Context c) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		CURRENT_DENSITY = metrics.densityDpi;
		// Pixels divided by density gives the width in dp. For example, 720 px at density 2 is 360
		// dp, so the scale is 360 / 320 = 1.125.
		mWidthScale = metrics.widthPixels / metrics.density / BASE_WIDTH;
		mHeightScale = metrics.heightPixels / metrics.density / BASE_HEIGHT;
	}

	public static float getCurrentWidthSize(int designSize) {
		return designSize * mWidthScale;
	}

	public static float getCurrentHeightSize(int designSize) {
		return designSize * mHeightScale;
	}

	public static void setMargins(View v, int l, int t, int r, int b) {
		// Views whose layout params carry no margins are left unchanged.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}
}
