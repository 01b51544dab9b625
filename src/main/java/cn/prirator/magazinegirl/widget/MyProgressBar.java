/*
 * Passes the platform's horizontal progress-bar style as the default, so a layout needs no style
 * attribute.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** 书架封面上的下载进度条（0-100），默认为水平样式 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
