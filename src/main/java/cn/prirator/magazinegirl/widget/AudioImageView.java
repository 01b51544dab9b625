/*
 * Draws an audio clip's icon and duration itself and drives playback through AudioUtil.
 * startPlayUrl sets status 1 and fetches the file on a new thread. Back on the main thread it
 * starts playback and sets status 2, which starts mPlayingRunnable. That runnable cycles the wave
 * icons and moves the progress bar every 300 ms until status leaves 2 or AudioUtil reports another
 * view. mRequest is bumped by each start and by stopPlay.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.util.AudioFunction;
import cn.prirator.magazinegirl.util.Const;

import java.io.File;

/**
 * 语音控件：画图标和时长；点击播放时下载语音、用 AudioUtil 播放，播放中轮换声波图标并更新 AudioProgressBar。
 * type "oval"（评论气泡）图标在左、时长在右；"circle"（录音条）图标居中、时长在图标下方。
 */
public class AudioImageView extends ImageView {

	private static final int[] PLAYING_ICONS = { R.drawable.shared_soundplaying1_icon,
			R.drawable.shared_soundplaying2_icon, R.drawable.shared_soundplaying3_icon };
	private static final int FRAME_DELAY = 300;

	private String mAudioTime = "";
	private String mType = "oval";
	/** 0 空闲，1 下载中，2 播放中 */
	private int mStatus;
	/** 空闲时的图标 */
	private int mIconResId;
	/**
	 * Index into PLAYING_ICONS, wrapped around by the runnable.
	 */
	private int mFrame;
	/** 每次 startPlayUrl 加一，下载完成时丢弃过期的请求 */
	private int mRequest;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AudioProgressBar mProgressBar;
	private AudioUtil mAudioUtil;
	/**
	 * Bound to the looper of the thread that constructs the view, where downloads post back and
	 * the animation runs.
	 */
	private Handler mHandler = new Handler();

	private Runnable mPlayingRunnable = new Runnable() {
		@Override
		public void run() {
			// 播放结束或已换成别的控件播放
			if (mStatus != 2 || AudioUtil.getmOldAudioImageView() != AudioImageView.this) {
				reset();
				return;
			}
			mFrame = (mFrame + 1) % PLAYING_ICONS.length;
			setImageResource(PLAYING_ICONS[mFrame]);
			int max = mAudioUtil.getMax();
			if (mProgressBar != null && max > 0) {
				// Maps the player position onto the bar's range in long arithmetic, which avoids
				// int overflow. For example, progress 3000 of 10000 on a bar max of 100 gives 30.
				mProgressBar.setCurProgress((int) ((long) mAudioUtil.getProgress() * mProgressBar.getMax() / max));
			}
			mHandler.postDelayed(this, FRAME_DELAY);
		}
	};

	public AudioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAudioUtil = new AudioUtil(context);
		mTextPaint.setColor(Color.GRAY);
		setTextSize(12);
	}

	public void setImageDrawable(int resId) {
		mIconResId = resId;
		// While playing, the new icon is only remembered; it is shown once the status leaves 2.
		if (mStatus != 2) {
			setImageResource(resId);
		}
	}

	public void setBackgroundDrawable(int resId) {
		setBackgroundResource(resId);
	}

	public void setAudioTime(String audioTime) {
		mAudioTime = audioTime == null ? "" : audioTime;
		invalidate();
	}

	public void setTextSize(int sp) {
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics()));
		invalidate();
	}

	public void setType(String type) {
		mType = type;
		invalidate();
	}

	public void setStatus(int status) {
		mStatus = status;
		// Removing the callback first keeps only one animation loop scheduled, even if status 2 is
		// set twice.
		mHandler.removeCallbacks(mPlayingRunnable);
		if (status == 2) {
			mHandler.post(mPlayingRunnable);
		} else if (mIconResId != 0) {
			setImageResource(mIconResId);
		}
	}

	/** 下载（如需要）并播放 url；再次点击同一个控件则停止。position 为列表位置，-1 表示不在列表中 */
	public void startPlayUrl(final String url, final int position) {
		if (url == null || "".equals(url)) {
			return;
		}
		final int request = ++mRequest;
		setStatus(1);
		new Thread() {
			@Override
			public void run() {
				// An existing local path is played as is. Otherwise AudioFunction.downFile fetches
				// it into the record folder, and a null or missing result is treated as failure.
				final String path = new File(url).exists() ? url : AudioFunction.downFile(getContext(), url,
						Const.ZINE_AUDIO_RECORD_PATH);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer start or a stopPlay has bumped mRequest since this download
						// began, so this result is stale and dropped.
						if (request != mRequest) {
							return;
						}
						if (path == null || !new File(path).exists()) {
							reset();
						} else if (mAudioUtil.startPlay(AudioImageView.this, path, position)) {
							setStatus(2);
						}
					}
				});
			}
		}.start();
	}

	public void stopPlay() {
		// Bumping mRequest invalidates any download still in flight.
		mRequest++;
		mAudioUtil.stopPlay();
		reset();
	}

	/** 回到空闲状态：停止动画，恢复图标，进度归零 */
	public void reset() {
		setStatus(0);
		if (mProgressBar != null) {
			mProgressBar.setCurProgress(0);
		}
	}

	public void setProgressBar(AudioProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public AudioProgressBar getmProgressBar() {
		return mProgressBar;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean oval = "oval".equals(mType);
		Drawable d = getDrawable();
		int dh = 0;
		if (d != null) {
			int dw = d.getIntrinsicWidth();
			dh = d.getIntrinsicHeight();
			int left = oval ? getPaddingLeft() : (getWidth() - dw) / 2;
			// For circle, the icon is raised by half the text size, leaving room for the duration
			// below it.
			int top = oval ? (getHeight() - dh) / 2 : (getHeight() - dh) / 2 - (int) (mTextPaint.getTextSize() / 2);
			d.setBounds(left, top, left + dw, top + dh);
			d.draw(canvas);
		}
		if (mAudioTime.length() > 0) {
			float textWidth = mTextPaint.measureText(mAudioTime);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			float x = oval ? getWidth() - getPaddingRight() - textWidth : (getWidth() - textWidth) / 2;
			// For oval, the baseline centers the text box between ascent and descent. For circle,
			// the text's top lands on the icon's bottom edge, which is (height + dh - textSize) /
			// 2.
			float y = oval ? (getHeight() - fm.ascent - fm.descent) / 2 : (getHeight() + dh - mTextPaint.getTextSize()) / 2 - fm.ascent;
			canvas.drawText(mAudioTime, x, y, mTextPaint);
		}
	}
}
