/*
 * Shows one image at a time from the region's resource list, scaled to the region size, and steps
 * through the list by scrolling or on a timer. The Timer thread only advances the shared index and
 * posts a message. The handler then reloads the bitmap and redraws, and each load recycles the
 * bitmap shown before it. Touch counts only when the region is active, and setting the view to
 * GONE stops the timer.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.prirator.magazinegirl.model.RegionShowInfo;
import cn.prirator.magazinegirl.util.PublicFunction;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZineGSFView extends ImageView implements GestureDetector.OnGestureListener {
	private Context mContext;
	private Bitmap mBitmap;
	private Bitmap mOldBitmap;
	private int mWidth;
	private int mHeight;
	private GestureDetector mGestureDetector;
	private boolean isrun = false;
	private List<String> mImagePathList = null;
	private int index;
	private Timer timer;
	private RegionShowInfo mRegionShowInfo = null;
	private long mInterval = 100;

	public ZineGSFView(Context context, RegionShowInfo regionShowInfo,
			int width, int height) {
		super(context);
		mContext = context;
		setFocusable(true);
		if (regionShowInfo != null) {
			mRegionShowInfo = regionShowInfo;
			mInterval = regionShowInfo.getInterval();
			mImagePathList = regionShowInfo.getResList();
			if (mRegionShowInfo.getRegionID().contains("9251531376616")) {
				mImagePathList = regionShowInfo.getResList();
			}
			mWidth = (int) (width * PublicFunction.mScaling);
			mHeight = (int) (height * PublicFunction.mScaling);

			mBitmap = getCurBitmap(index);
			mGestureDetector = new GestureDetector(this);
			if ("1".equals(regionShowInfo.getAutoPlay())) {
				startPlay();
			}
		}
	}

	/***
	 * 获得当前要显示的图片
	 * 
	 * @param index
	 *            图片序号，超出范围时取最近的有效序号
	 * @return 缩放后的bitmap，图片列表为空或加载失败时返回null
	 */
	private Bitmap getCurBitmap(int index) {
		Bitmap bitmap = null;
		if (mImagePathList == null || mImagePathList.isEmpty()) {
			bitmap = null;
		} else {
			// The bitmap being replaced is recycled below, so callers must store the returned
			// bitmap into mBitmap at once, as each caller here does.
			mOldBitmap = mBitmap;
			if (index < 0) {
				index = 0;
			}
			if (index >= mImagePathList.size()) {
				index = mImagePathList.size() - 1;
			}
			try {
				Bitmap bitmapCache = PublicFunction.getBitMapFromFile(mContext,
						mImagePathList.get(index));
				if (bitmapCache != null) {
					// The image is stretched to mWidth x mHeight without keeping its aspect ratio,
					// and the decoded source is then recycled.
					bitmap = Bitmap.createScaledBitmap(bitmapCache, mWidth,
							mHeight, false);
					bitmapCache.recycle();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (mOldBitmap != null && !mOldBitmap.isRecycled()) {
				mOldBitmap.recycle();
				mOldBitmap = null;
			}
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		} else {
			super.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String active = "";
		if (mRegionShowInfo != null) {
			active = (mRegionShowInfo.getActive());
		}
		// Otherwise returning false passes the touch on to other handlers.
		if ("1".equals(active)) {
			return mGestureDetector.onTouchEvent(event);
		}else {
			return false;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the detector go on to report scroll and tap for this gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		stopPlay();
		// Each scroll event past 5 px steps one image: a leftward finger move (positive distanceX)
		// goes back and wraps from the first image to the last. Smaller moves reload the same
		// image.
		if (distanceX > 5) {
			index--;
			if (index < 0) {
				index = mImagePathList.size() - 1;
			}
		} else if (distanceX < -5) {
			index++;
			if (index > mImagePathList.size() - 1) {
				index = 0;
			}
		}
		mBitmap = getCurBitmap(index);
		invalidate();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// startPlay toggles, so a tap while playing stops playback.
		startPlay();
		return false;
	}

	/**
	 * 开始自动播放
	 */
	public void startPlay() {
		if (!isrun) {
			isrun = true;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			// The first run is immediate and advances the index before anything is drawn, so
			// playback starts from the next image; a missing or empty list keeps the index at 0.
			// Timer rejects a period of 0 or less, so mInterval must be positive.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					int size = 0;
					if (mImagePathList != null) {
						size = mImagePathList.size();
					}
					index++;
					if (index > size - 1) {
						index = 0;
					}
					handler.sendEmptyMessage(0);
				}
			}, 0, mInterval);
		} else {
			stopPlay();
		}
	}

	/**
	 * 停止自动播放
	 */
	public void stopPlay() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		isrun = false;
	}

	/**
	 * The handler is created while the view is being constructed, so messages run on the
	 * constructing thread's looper, where loading and invalidate take place.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mBitmap = getCurBitmap(index);
			invalidate();
		}
	};

	public void destory() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mOldBitmap != null && !mOldBitmap.isRecycled()) {
			mOldBitmap.recycle();
			mOldBitmap = null;
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only GONE stops playback; INVISIBLE leaves the timer running.
		if (GONE == visibility) {
			stopPlay();
		}
	}
}
