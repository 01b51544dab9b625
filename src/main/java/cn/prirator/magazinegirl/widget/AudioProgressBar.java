/*
 * Draws a clockwise arc, or a pie slice when fill is set, that starts at 12 o'clock and sweeps the
 * share of a full turn given by progress over mMax. The constructor reads size, colour and style
 * from the CircleProgressBar attributes once. setCurProgress stores the value and schedules a
 * redraw that onDraw turns into the arc.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.prirator.magazinegirl.R;

/** 语音播放的圆形进度条（属性见 R.styleable.CircleProgressBar） */
public class AudioProgressBar extends View {

	private int mMax;
	private int mCurProgress;
	/** true 画实心扇形，false 画圆环 */
	private boolean mFill;
	private float mPaintWidth;
	/** 进度与控件边缘的间隔 */
	private float mInsideInterval;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public AudioProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		mMax = a.getInt(R.styleable.CircleProgressBar_max, 100);
		mFill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
		// The default stroke is 3 dp, converted to pixels by the screen density.
		mPaintWidth = a.getDimension(R.styleable.CircleProgressBar_Paint_Width,
				3 * getResources().getDisplayMetrics().density);
		mInsideInterval = a.getDimension(R.styleable.CircleProgressBar_Inside_Interval, 0);
		mPaint.setColor(a.getColor(R.styleable.CircleProgressBar_Paint_Color, 0xFFFF6A00));
		a.recycle();
		mPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);
		mPaint.setStrokeWidth(mPaintWidth);
	}

	public int getMax() {
		return mMax;
	}

	public void setCurProgress(int progress) {
		mCurProgress = progress;
		// postInvalidate lets a caller outside the UI thread move the progress.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for zero or negative progress, and this also keeps mMax from being a
		// zero divisor below.
		if (mMax <= 0 || mCurProgress <= 0) {
			return;
		}
		float size = Math.min(getWidth(), getHeight());
		// A ring is inset by half its stroke so the stroke's outer edge is not clipped; e.g. width
		// 100, height 60, stroke 6, interval 0 gives size 60, inset 3 and an oval from (23,3) to
		// (77,57).
		float inset = mInsideInterval + (mFill ? 0 : mPaintWidth / 2);
		float left = (getWidth() - size) / 2 + inset;
		float top = (getHeight() - size) / 2 + inset;
		mOval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		// Progress above mMax is clamped to a full circle; e.g. 25 of 100 sweeps 90 degrees from
		// the top, and useCenter follows mFill so fill mode draws a sector.
		canvas.drawArc(mOval, -90, 360f * Math.min(mCurProgress, mMax) / mMax, mFill, mPaint);
	}
}
