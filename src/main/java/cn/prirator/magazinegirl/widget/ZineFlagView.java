/*
 * Shows one image loaded from a file path. When the region's interval is at least 50 ms, the image
 * fades repeatedly between 10% and full opacity, each fade lasting one interval. Click, touch and
 * long-click listeners are attached only when a path is given, and destory frees the image.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.prirator.magazinegirl.model.RegionShowInfo;
import cn.prirator.magazinegirl.util.PublicFunction;

public class ZineFlagView extends ImageView {
	private Bitmap mBitmap = null;

	public ZineFlagView(Context context, RegionShowInfo regionInfo,
			String path, int resWidth, int resHeight,
			View.OnClickListener onClickListener, View.OnLongClickListener longClickListener,
			View.OnTouchListener onTouchListener) {
		super(context);
		// A null or empty path leaves the view blank and without listeners.
		if (path != null && !path.equals("")) {
			Bitmap temp = PublicFunction.getBitMapFromFile(context, path);
			if (temp != null) {
				mBitmap = temp;
				setImageBitmap(temp);
			}
			long interval = 0;
			if (regionInfo != null) {
				interval = regionInfo.getInterval();
			}
			if (interval >= 50) { // 间隔小于50毫秒时不播放动画
				AlphaAnimation scaleAnimation = new AlphaAnimation(0.1f, 1f);
				scaleAnimation.setDuration(interval);
				scaleAnimation.setRepeatCount(AlphaAnimation.INFINITE);
				// REVERSE makes every other repeat run backward, so the image fades 0.1 to 1, then
				// 1 to 0.1, without end.
				scaleAnimation.setRepeatMode(AlphaAnimation.REVERSE);
				setAnimation(scaleAnimation);
				scaleAnimation.start();
			}
			setOnClickListener(onClickListener);
			setOnTouchListener(onTouchListener);
			setOnLongClickListener(longClickListener);
		}
	}
	public void destory() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
