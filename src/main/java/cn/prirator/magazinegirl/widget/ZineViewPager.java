/*
 * Both constructors swap ViewPager's private scroller, through reflection, for one that ignores
 * the duration it is given. If the field lookup or assignment throws, the stack trace is printed
 * and the pager keeps its own scroller with its own timing. The settle time is read from the
 * static value each time a scroll starts.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/** 翻页动画时长可调的 ViewPager：每次滑动归位都用 MAX_SETTLE_DURATION 毫秒 */
public class ZineViewPager extends ViewPager {

	/** 静态值，修改后对所有 ZineViewPager 生效 */
	public static int MAX_SETTLE_DURATION = 600;

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public ZineViewPager(Context context) {
		super(context);
		initScroller(context);
	}

	public ZineViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	/**
	 * support-v4 的 ViewPager 把 Scroller 放在私有字段 mScroller 中，且每次归位最多 600ms；
	 * 换成一个时长固定为 MAX_SETTLE_DURATION 的 Scroller（插值器与 ViewPager 的相同）。
	 */
	private void initScroller(Context context) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(context, new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					// Quintic ease-out: f(0)=0, f(1)=1 and f(0.5)=0.96875, so most of the distance
					// is covered early.
					t -= 1.0f;
					return t * t * t * t * t + 1.0f;
				}
			}) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// Reading the static at call time means a change applies to the next settle of
					// every pager.
					super.startScroll(startX, startY, dx, dy, MAX_SETTLE_DURATION);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMAX_SETTLE_DURATION(int duration) {
		// The instance setter writes the static shared by all instances.
		MAX_SETTLE_DURATION = duration;
	}

	/**
	 * An overload for the nested listener type that forwards to ViewPager's setter.
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener);
	}

	/** 翻到 item；动画时长固定为 MAX_SETTLE_DURATION，所以不用 velocity；always 只在 item 为当前页时有区别 */
	void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
		super.setCurrentItem(item, smoothScroll);
	}
}
