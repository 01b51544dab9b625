/*
 * A WebView that detects quick horizontal swipes and reports them to a WebFlipMoveListener, while
 * every touch still goes through the normal WebView handling. The down event stores the start
 * point and time. The up event compares them with the release point to choose between the
 * previous-page and next-page callbacks.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ExtendTouchWebView extends WebView {

    /**
     * Reference point for the 10 px slop test in moved().
     */
    private float lastTouchX, lastTouchY;

    private boolean hasMoved;
    
    private float downXValue,downYValue;
    /**
     * 触摸屏幕的起始时间
     */
    private long downTime;
    /**
     * 时间限制,超过该时长的视为非法滑动
     */
    private final static int LIMIT_TIME = 500;
    
    private WebFlipMoveListener webFlipMoveListener;

    public ExtendTouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendTouchWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass handles the event first so normal WebView scrolling and clicks keep
        // working; the swipe checks only add callbacks on top.
        boolean ret = super.onTouchEvent(ev);
        if (isClickable()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                    downXValue = ev.getX();  
                    downYValue = ev.getY();
                    downTime = ev.getEventTime();
                    hasMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    hasMoved = moved(ev);
                    break;
                case MotionEvent.ACTION_UP://侦听左右滑动 手指抬起
                    float lastX = ev.getX();  
                    float lastY = ev.getY();
                    
                    long upTime = ev.getEventTime();
                    float distanceX = Math.abs(downXValue-lastX);
                    float distanceY = Math.abs(downYValue-lastY);
                    long time = upTime - downTime;
                    Log.i("Touch Event:", "Distance: "+distanceX+"px "+"Time: "+time+"ms");
                    
                    // A swipe needs over 200 px of horizontal travel, less than LIMIT_TIME ms, and
                    // more horizontal than vertical travel. Example: down at x 100, up at x 400
                    // after 300 ms with 40 px of vertical drift gives distanceX 300, so moveLast
                    // fires; a leftward swipe triggers moveNext instead. The listener is called
                    // without a null check, so it must be set first.
                    if(downXValue<lastX){
                        if(distanceX>200.0f && time<LIMIT_TIME && distanceY < distanceX){
                            webFlipMoveListener.moveLast();
                        }
                    }
                    if(downXValue>lastX){
                        if(distanceX>200.0f&&time<LIMIT_TIME && distanceY < distanceX){
                            webFlipMoveListener.moveNext();
                        }
                    }
                    
                    break;
            }
        }
        // Returning true while clickable keeps the later move and up events of the gesture coming
        // to this view.
        return ret || isClickable();
    }

    /**
     * Return true if the finger has moved since a down-event.
     */
    private boolean moved(MotionEvent ev) {
        // Stays true once set, so small back-and-forth motion after a larger move still counts as
        // moved.
        return hasMoved
                || Math.abs(ev.getX() - lastTouchX) > 10.0
                || Math.abs(ev.getY() - lastTouchY) > 10.0;
    }
    
    public void setWebFlipMoveListener(WebFlipMoveListener listener){
        webFlipMoveListener = listener;
    }
    
    public static interface WebFlipMoveListener{
        public abstract void moveLast();
        public abstract void moveNext();
    }

}
