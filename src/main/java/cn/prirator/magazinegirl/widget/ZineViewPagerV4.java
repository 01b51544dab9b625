/*
 * An auto-advancing image carousel built on ZineViewPager. The constructor reads image paths, an
 * interval and an autoplay flag from RegionShowInfo, decodes every path into a Bitmap up front,
 * and gives the bitmaps to an inner adapter that wraps each one in an ImageView. A Timer posts
 * message 2 to a Handler every interval, and the Handler moves to the next page, wrapping back to
 * the first after the last. The touch overrides keep ancestor views from taking gestures, and
 * destory stops the timer and recycles the bitmaps.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.prirator.magazinegirl.model.RegionShowInfo;
import cn.prirator.magazinegirl.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZineViewPagerV4 extends ZineViewPager {

    private List<Bitmap> bitmapList = null;
    private List<String> mImagePathList = null;
    private boolean isRight = true;
    private int interval = 3000;
    private Context mContext = null;
    private Timer timer;
    private int mCurItem;
    private MyPagerAdapter mAdapter;
    /**
     * The Timer runs on its own thread, so it only posts messages here, and page changes happen on
     * the thread this Handler belongs to. Codes 0 and 1 page left or right; code 2 is the autoplay
     * step.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                page_Left();
            } else if (msg.what == 1) {
                page_Right();
            } else if (msg.what == 2) {
                rePlay(isRight);
            }
        }
    };

    /**
     * An interval of 0 or less falls back to 3000 ms. MAX_SETTLE_DURATION is a static field, so
     * assigning it changes the settle duration for every ZineViewPager. getCurBitmap must fill
     * bitmapList before the adapter is built from it. Autoplay starts only when the flag is
     * exactly "1".
     */
    public ZineViewPagerV4(Context context,RegionShowInfo regionInfo) {
        super(context);
        mContext = context;
        mImagePathList = regionInfo.getResList();
        interval = (int)regionInfo.getInterval();
        if (interval <= 0)
            interval = 3000;
        ZineViewPager.MAX_SETTLE_DURATION  = interval;
        getCurBitmap();
        mAdapter = new MyPagerAdapter(bitmapList
                .toArray(new Bitmap[] {}), context);
        setAdapter(mAdapter);
        String autoplay = regionInfo.getAutoPlay();
        if (autoplay != null && autoplay.equals("1")) {
            startPlay();
        }
    }

    /**
     * Cancels any existing timer first, so repeated calls never run two timers. The first step
     * comes one interval after the call.
     */
    public void startPlay() {
        stopPlay();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 隔一段时间后切换到下一个数据
                handler.sendEmptyMessage(2);
            }
        }, interval, interval);
    }

    /**
     * The timer is stopped before recycling, so no later autoplay step reaches the recycled
     * bitmaps that the adapter still references.
     */
    public void destory() {
        stopPlay();
        if (bitmapList != null) {
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                }
            }
        }
    }

    public void stopPlay() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    
    /**
     * Adds one entry per path, in order, so page i always shows path i.
     */
    private List<Bitmap> getCurBitmap() {
        if (mImagePathList != null) {
            bitmapList = new ArrayList<Bitmap>();
            int size = mImagePathList.size();
            for (int i = 0; i < size; i++) {
                bitmapList.add(PublicFunction.getBitMapFromFile(
                        mContext, mImagePathList.get(i)));
            }
            return bitmapList;
        }
        return null;
    }

    
    /**
     * Asks ancestors not to intercept on every event, so horizontal drags stay with the pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

    
    class MyPagerAdapter extends PagerAdapter {

        private Bitmap[] bitmapArray;
        private Context mContext;

        public MyPagerAdapter(Bitmap[] bitmaps, Context context) {
            super();
            bitmapArray = bitmaps;
            mContext = context;
        }

        @Override
        public int getCount() {
            return bitmapArray.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ZineViewPager) container).removeView((View) object);
        }

        /**
         * Builds a fresh ImageView for each page and returns it as the key, which isViewFromObject
         * matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageBitmap(bitmapArray[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

    }

    /**
     * The one-argument form always goes through setCurrentItemInternal with true, true and 1000.
     * rePlay uses it to move forward, while the two-argument calls elsewhere take ZineViewPager's
     * own path.
     */
    @Override
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, true, true,1000);
    }
    
    /**
     * The guard reads the cached mCurItem, which is updated only by these paging methods, so a
     * manual swipe is not seen until the next call refreshes it.
     */
    private boolean page_Left() {
        boolean handled = false;
        if (mCurItem > 0) {
            mCurItem = getCurrentItem();
            setCurrentItem(mCurItem-1,true);
            mCurItem = getCurrentItem();
            handled = true;
        }
        return handled;
    }

    /**
     * For example, with 3 pages, index 2 jumps to 0 without animation, while index 0 moves to 1
     * through the one-argument setCurrentItem.
     */
    private boolean rePlay(boolean right) {
        boolean handled = false;
        if (mAdapter != null) {
            mCurItem = getCurrentItem();
            // wrap back to the first page after the last one
            if(mCurItem >= mAdapter.getCount() - 1){
                setCurrentItem(0, false);
            }else
            setCurrentItem(mCurItem + 1);
            mCurItem = getCurrentItem();
            handled = true;
        }
        return handled;
    }
    
    private boolean page_Right() {
        boolean handled = false;
        if (mAdapter != null && mCurItem < mAdapter.getCount() - 1) {
            mCurItem = getCurrentItem();
            setCurrentItem(mCurItem + 1, true);
            mCurItem = getCurrentItem();
            handled = true;
        }
        return handled;
    }
    
}
