/*
 * Lays a list of images out on an elliptical track in a SurfaceView and redraws them as they move
 * around it. The track is built once as a list of points. A play thread, a fling-driven inertia
 * thread and scroll callbacks on the UI thread all move the shared result_index through draw().
 * Each frame spaces the images evenly from result_index and paints them from the highest track
 * index down, scaling and fading each by its height on screen.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.prirator.magazinegirl.model.RegionShowInfo;
import cn.prirator.magazinegirl.util.PublicFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * <ul>
 * <li>将Resource按照椭圆轨道设置</li>
 * <li>可以触摸滑动</li>
 * </ul>
 */
public class ZineEllipticorbitView extends SurfaceView implements GestureDetector.OnGestureListener {
	/** 移动画布 */
	private Canvas canvas;
	private SurfaceHolder sfh;
	/** 当前在轨道上的位置 */
	private int result_index;
	/**
	 * Track points as {x, y}, each the top-left corner an image is drawn at; built once in the
	 * constructor.
	 */
	private List<double[]> result;
	/** 长轴 */
	private int aAxis;
	/** 短轴 */
	private int bAxis;
	private boolean isleft;
	private boolean ismove;
	private List<String> mImagePathList = null;
	private List<Bitmap> bitmapList = null;
	private int resWidth;
	private int resHeight;
	private int width;
	private int height;
	/** 当前自动播放标记 */
	private boolean isStart;
	/** 当前的自动播放线程，停止后又开始时旧线程醒来即退出 */
	private volatile Thread mPlayThread;
	/** 播放间隔(毫秒) */
	private long interval = 3000;
	/** 当前资源 */
	private Bitmap[] mBitmapArray;
	/** 触摸动作检测 */
	private GestureDetector gd;
	private Context mContext;
	Thread moveThread = new Thread() {
	};

	/**
	 * 初始化View并定义椭圆轨道上资源
	 * 
	 * @param context
	 * @param regionInfo
	 */
	public ZineEllipticorbitView(Context context, RegionShowInfo regionInfo) {
		super(context);
		mContext = context;
		gd = new GestureDetector(this);
		mImagePathList = regionInfo.getResList();
		resWidth = (int) (regionInfo.getResWidth() * PublicFunction.mScaling);
		resHeight = (int) (regionInfo.getResHeight() * PublicFunction.mScaling);
		width = (int) (regionInfo.getWidth() * PublicFunction.mScaling);
		height = (int) (regionInfo.getHeight() * PublicFunction.mScaling);
		// The semi-axes leave room for one image at the ends: width 800 and resWidth 200 give
		// aAxis 300, so x spans 0..600 and the image ends at 800.
		aAxis = (width - resWidth) / 2;
		bAxis = (int) ((height - resHeight * 1.5) / 2);
		int pointx = aAxis;
		int pointy = bAxis;
		result = getEllipticorbit(aAxis, bAxis, pointx, pointy, 10);
		mBitmapArray = getCurBitmap().toArray(new Bitmap[0]);
		interval = regionInfo.getInterval();
		if (interval < 300) {
			interval = 300;
		}
		sfh = this.getHolder();
		sfh.addCallback(new MyCallBack());
		if ("1".equals(regionInfo.getAutoPlay())) {
			startPlay();
		}
	}

	/***
	 * 获得所有要显示的图片
	 * 
	 * @return 图片列表，如果没有图片路径列表则返回null
	 */
	private List<Bitmap> getCurBitmap() {
		if (mImagePathList != null) {
			bitmapList = new ArrayList<Bitmap>();
			int size = mImagePathList.size();
			for (int i = 0; i < size; i++) {
				bitmapList.add(PublicFunction.getBitMapFromFile(mContext,
						mImagePathList.get(i)));
			}
			return bitmapList;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true keeps the move and up events coming, so scroll and fling are detected
		// even though onDown returns false.
		gd.onTouchEvent(event);
		return true;
	}

	/**
	 * 根据中心坐标和x轴、y轴 以及图片的密度，返回经过的位置
	 * 
	 * @param x
	 *            X轴
	 * @param y
	 *            Y轴
	 * @param pointx
	 *            中心
	 * @param pointy
	 *            中轴
	 * @param density
	 *            密度
	 */
	private List<double[]> getEllipticorbit(double x, double y, double pointx,
			double pointy, double density) {
		List<double[]> listTemp = new ArrayList<double[]>();
		List<double[]> listResult = new ArrayList<double[]>();
		double index = 0;
		// Walks x from a down to -a in steps of density and takes the positive y of the ellipse: a
		// = 100, b = 50 and density 10 give 21 points, from (100, 0) through (0, 50) to (-100, 0).
		while (x - index * density >= -1 * x) {
			double t2x = Math.pow(x - index * density, 2);
			double t2a = Math.pow(x, 2);
			double t2b = Math.pow(y, 2);
			double py = Math.sqrt((1 - t2x / t2a) * t2b);
			double[] temp = new double[2];
			temp[0] = x - index * density;
			temp[1] = py;

			listTemp.add(temp);
			index++;
		}

		// The size is read once, so this appends those 21 points mirrored to negative y in reverse
		// order, closing a 42-point loop that starts and ends at the right tip.
		for (int i = listTemp.size() - 1; i >= 0; i--) {
			double[] list = listTemp.get(i);
			double[] temp = new double[2];
			temp[0] = list[0];
			temp[1] = -1 * list[1];
			listTemp.add(temp);
		}

		// After the shift, positive y lies in the lower half on screen because screen y grows
		// downward, so indices 0..20 run along the bottom and 21..41 along the top.
		for (int i = 0; i < listTemp.size(); i++) {
			double[] list = listTemp.get(i);
			double[] temp = new double[2];
			temp[0] = list[0] + pointx;
			temp[1] = list[1] + pointy;
			listResult.add(temp);
		}

		return listResult;
	}

	/**
	 * 改变BitmapArray
	 * 
	 * @param bitmaparray
	 *            新的bitmap
	 * */
	public void setBitmapArray(Bitmap[] bitmaparray) {
		Matrix matrix = new Matrix();
		mBitmapArray = new Bitmap[bitmaparray.length];
		for (int i = 0; i < bitmaparray.length; i++) {
			int width = bitmaparray[i].getWidth();
			int height = bitmaparray[i].getHeight();
			matrix.setScale((float) resWidth / width, (float) resHeight / height);
			mBitmapArray[i] = Bitmap.createBitmap(bitmaparray[i], 0, 0, width, 
					height, matrix, true);
		}
		invalidate();
	}

	/**
	 * 获取下一个IDEX
	 * 
	 * @param result_index
	 *            当前IDEX
	 * @param gap
	 *            相邻Resource间隔
	 * @return 下一个IDEX
	 */
	private int getNextIdex(int result_index, int gap) {
		// Wraps past the end with one extra step: with 42 points, 40 + 10 = 50 becomes 50 - 42 + 1
		// = 9. Returns 0 when there is no track or no images.
		int i = 0;
		if (result != null && mBitmapArray != null) {
			i = result_index + gap;
			if (i > result.size() - 1) {
				i = i - (result.size()) + 1;
			}
		}
		return i;
	}

	/**
	 * 开始播放
	 * */
	public void startPlay() {
		// The newest thread is stored in mPlayThread, so an older one quits at its next loop check
		// even when isStart is true again.
		isStart = true;
		mPlayThread = new playThread();
		mPlayThread.start();
	}

	/**
	 * 停止播放
	 * */
	public void stopPlay() {
		isStart = false;
	}

	/**
	 * 界面绘制
	 * 
	 * @param tap
	 *            每次移动的轨道点数,按轨道位置倒序绘制
	 * */
	private void draw(final int tap) {
		// 没有图片时不画(下面按图片数均分轨道)
		if (mBitmapArray != null && mBitmapArray.length > 0) {
			// Moves by tap and jumps to the far end instead of carrying the remainder: with 42
			// points, 41 + 3 gives 0 and 1 - 3 gives 41.
			if (isleft) {
				result_index = result_index + tap;
				if (result_index >= result.size()) {
					result_index = 0;
				}
			} else {
				result_index = result_index - tap;
				if (result_index < 0) {
					result_index = result.size() - 1;
				}
			}

			// With 42 points and 4 images, gap is 10, so the images sit at result_index and 10, 20
			// and 30 points after it; images landing on one index share a key, and only the last
			// one is drawn.
			int gap = result.size() / mBitmapArray.length;
			HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
			for (int i = 0; i < mBitmapArray.length; i++) {
				int index = getNextIdex(result_index, gap * i);
				hashMap.put(index, i);
			}
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.addAll(hashMap.keySet());
			// Highest index first paints the top half before the bottom half, so images lower on
			// screen cover those above them.
			Collections.sort(list, new Comparator<Integer>() {
				public int compare(Integer lhs, Integer ths) {
					return ths - lhs;
				}
			});
			// lockCanvas returns null until the surface is ready, for instance when autoplay
			// starts in the constructor; the frame is then skipped.
			canvas = sfh.lockCanvas(new Rect(0, 0, width, height));
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				for (int i = 0; i < list.size(); i++) {
					int index = list.get(i);
					Log.v("zuobiao X: ", "zuobiao X: " + result.get(index)[0] + " Y: "
							+ result.get(index)[1]);

					Paint paint = new Paint();
					int point = hashMap.get(index);
					Matrix matrix = new Matrix();
					int width = mBitmapArray[point].getWidth();
					int height = mBitmapArray[point].getHeight();

					// The point's y runs from 0 at the top to 2*bAxis at the bottom, so this
					// factor runs from 0.5 to 1.5.
					float y = (float) ((result.get(index)[1] + bAxis) / (bAxis * 2));

					float B = y * PublicFunction.mScaling;
					matrix.setScale(B, B);
					Log.v("", " B: " + B);
					Bitmap bitmap = Bitmap.createBitmap(mBitmapArray[point], 0, 0, width, height, matrix,
							false);

					// With mScaling 1, B = 0.5 gives alpha 157 and B = 1.5 gives 242; the cap only
					// matters for larger scalings.
					int alpha = (int) ((0.45 + B / 3) * 255);
					if (alpha > 255) {
						alpha = 255;
					}
					paint.setAlpha(alpha);

					canvas.drawBitmap(bitmap, (int) result.get(index)[0],
							(int) result.get(index)[1], paint);
				}
				sfh.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void destory() {
		isStart = false;
		ismove = false;
		if (mBitmapArray != null) {
			for (Bitmap bitmap : mBitmapArray) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
			}
		}
	}

	/**
	 * 自动播放进程
	 * */
	class playThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (isStart && mPlayThread == this) {
				draw(1);
				try {
					// One step moves one point and images sit size/count points apart, so an image
					// reaches the next slot in about one interval: 3000 / 42 = 71 by integer
					// division, times 4 images is 284 ms, and ten steps take 2840 ms.
					long time = (interval / result.size()) * mBitmapArray.length;
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 自动滑动类，速度降低到0停止
	 * */
	class moveThread extends Thread {
		// 起始滑动速度
		private float velocity;

		public moveThread(float velocity) {
			this.velocity = velocity;
			ismove = true;
		}

		@Override
		public void run() {
			super.run();
			// Speed drops by 80 per step of 3 points every 2 ms: a fling of 4000 runs 50 steps, or
			// 150 points, unless ismove is cleared first.
			while (velocity > 0 && ismove) {
				velocity = velocity - 80;
				draw(3);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("Surface:", "Change");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("Surface:", "Create");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("Surface:", "Destroy");
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		ismove = false;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		stopPlay();
		Log.v("", "velocityX : " + velocityX);
		// Only flings faster than 2500 in x start inertia; a rightward fling moves backward
		// through the track.
		if (Math.abs(velocityX) > 2500) {
			if (velocityX > 0) {
				isleft = false;
			} else {
				isleft = true;
			}
			ismove = false;
			new moveThread(Math.abs(velocityX)).start();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		stopPlay();
		if (distanceX > 0) {
			isleft = true;
		} else {
			isleft = false;
		}
		ismove = false;
		float len = Math.abs(distanceX);
		// A positive distanceX means the finger moved left. The loop draws once per started 30 px,
		// two points each, on the UI thread: 65 px gives three draws, or 6 points.
		while (len > 0) {
			len = len - 30;
			draw(2);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (isStart) {
			stopPlay();
		} else {
			startPlay();
		}
		return false;
	}
}
