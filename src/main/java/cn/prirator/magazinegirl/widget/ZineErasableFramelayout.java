/*
 * Stacks an erasable cover over a background image, both sized w by h, so rubbing the cover
 * reveals the image below. The background is an ImageView stretched with FIT_XY. The cover copies
 * the front bitmap, scaled to fit, into an offscreen bitmap; touch strokes drawn into it with a
 * transparent DST_IN paint clear the pixels they cross. The size must be set before the front
 * image, and the front image before the first draw.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/***
 * <ul>
 * <li>先将前景图压扁成指定的尺寸，再放入FrameLayout中间</li>
 * <li>参数传入Bitmap格式的前景图、首页背景图</li>
 * <li>设置正面图片方法setFrontImage</li>
 * <li>参数为前景图、首页背景图、首页显示宽度、首页显示高度</li>
 * </ul>
 */
public class ZineErasableFramelayout extends FrameLayout {

	private ErasableView view;

	public ZineErasableFramelayout(Context context, Bitmap frontbitmap,
			Bitmap backbBitmap, float w, float h) {
		super(context);
		view = new ErasableView(context, frontbitmap, w, h);
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(backbBitmap);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w,
				(int) h);
		// The background goes in first, so the erasable view is drawn on top of it.
		addView(imageView, params);
		addView(view, params);
	}

	public ZineErasableFramelayout(Context context, Bitmap backbBitmap,
			float w, float h) {
		super(context);
		// This cover has no front image yet; setFrontImage must run before it draws, since onDraw
		// uses mBitmap and mCanvas.
		view = new ErasableView(context, w, h);
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(backbBitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w,
				(int) h);
		addView(imageView, params);
		addView(view, params);
	}

	public ZineErasableFramelayout(Context context, ImageView imageView,
			float w, float h) {
		super(context);
		view = new ErasableView(context, w, h);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w,
				(int) h);
		addView(imageView, params);
		addView(view, params);
	}

	public void setFrontImage(Bitmap bitmap) {
		view.setFrontImage(bitmap);
	}

	class ErasableView extends View {
		private static final float TOUCH_TOLERANCE = 4;
		private float SCREEN_W;
		private float SCREEN_H;
		private float mX, mY;
		private Paint mPaint;
		private Path mPath;
		private Bitmap mBitmap;
		private Canvas mCanvas;

		public ErasableView(Context context, Bitmap bitmap, float w, float h) {
			super(context);
			setFocusable(true);
			setScreenWH(w, h);
			setFrontImage(bitmap);
		}

		public ErasableView(Context context, float w, float h) {
			super(context);
			setFocusable(true);
			setScreenWH(w, h);
		}

		public ErasableView(Context context, Bitmap bitmap) {
			super(context);
			setFocusable(true);
			setFrontImage(bitmap);
		}
		public ErasableView(Context context) {
			super(context);
			setFocusable(true);
		}
		public void setScreenWH(float w, float h) {
			SCREEN_W = w;
			SCREEN_H = h;
			invalidate();
		}
		/**
		 * 设置正面图片
		 * 
		 * @param bitmap
		 *            正面图片的bitmap
		 * */
		public void setFrontImage(Bitmap bitmap) {

			mPaint = new Paint();
			mPaint.setAlpha(0);
			// DST_IN with alpha 0 multiplies the destination alpha under the stroke by 0, clearing
			// those pixels; the 20 px stroke width sets how wide the erased trail is.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(20);

			mPath = new Path();

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// The image is scaled to SCREEN_W x SCREEN_H, so setScreenWH must already have run: a
			// 400x200 image shown at 800x600 gets factors 2 and 3.
			matrix.setScale(SCREEN_W / width, SCREEN_H / height);
			Bitmap bmpTemp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
			// ARGB_8888 keeps an alpha channel, so pixels the strokes clear become transparent and
			// show the background.
			mBitmap = Bitmap
					.createBitmap((int) SCREEN_W, (int) SCREEN_H, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas();
			mCanvas.setBitmap(mBitmap);
			mCanvas.drawBitmap(bmpTemp, 0, 0, null);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
			// The dot at the last touch point is erased into the offscreen bitmap after that
			// bitmap is drawn, so it only shows on the next draw.
			mCanvas.drawCircle(mX, mY, 10, mPaint);
			super.onDraw(canvas);
		}

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Curves to the midpoint with the previous point as control, smoothing the trail:
				// moving from (0,0) to (10,0) adds quadTo(0,0, 5,0).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true keeps the move and up events coming after ACTION_DOWN.
			return true;
		}

	}
}
