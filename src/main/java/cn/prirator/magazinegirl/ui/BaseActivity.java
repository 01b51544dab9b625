/*
 * Abstract base for the app's screens. onCreate drives subclasses through findViews, init and
 * setListeners in that order, and the resume and pause callbacks report page statistics to
 * MobclickAgent. dispatchTouchEvent closes the screen on a quick or long rightward swipe. It also
 * offers helpers for network and storage checks, for reading the package version, and for storing
 * single int or string values in private SharedPreferences. Subclasses set their content view
 * before calling super.onCreate so the three hooks can find views.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.yohoutils.Logger;
import cn.yohoutils.Model.VersionBaseInfo;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
	
	/** 向右滑动手势速度   */
    public static final int SLIDE_SPEED = 8000;
	/** 向左滑动手势速度   */
    public static final int SLIDE_SPEED_MINUS = -8000;
    /** 向右手势滑动距离   */
    public static final int SLIDE_DIS = 150;
    /** 向左手势滑动距离   */
    public static final int SLIDE_DIS_MINUS = -150;
    /** 视为点击的最大偏移   */
    public static final int OFFSET = 15;

    /**
     * When true, a subclass opts out of swipe-to-close, and the up event is passed on untouched.
     */
    protected boolean mIsFirstActivity = false;
    private float mDownX = 0;
    private float mUpX = 0;
    private float mDownY = 0;
    private float mUpY = 0;
    private long mStartTime = 0;
    private int mTotaldx = 0;
    private boolean bCanFinsh = true;
    /**
     * Multiplier that turns a pixels-per-millisecond speed into the integer scale that SLIDE_SPEED
     * is compared against.
     */
    public static final int SCALE = 10000;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	findViews();
    	init();
    	setListeners();
    }
    
    /**
	 * SDCard查询
	 */
	protected boolean yohoCheckSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	protected void checkNetWorkStatus() {
		if (yohoIsNetworkAvailable() == false) {
			yohoNoNetDialogShow();
		}
	}
	
	/**
	 * 判断网络是否可用
	 * @return boolean true:可用.false:不可用
	 */
	protected boolean yohoIsNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null){
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(null == networkInfo || !networkInfo.isConnected()){
		    	return false;
		    }
			if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}
	
	protected void yohoNoNetDialogShow() {
		Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
	}
	
	protected abstract void findViews();

	/**
	 * 初始化UI内容
	 */
	protected abstract void init();
	
	/**
	 * 注册UI事件的触发处理
	 */
	protected abstract void setListeners();
	
	/**
	 * 获取当前版本
	 * @return  VersionBaseInfo
	 */
	protected VersionBaseInfo yohoGetCurrentVersion() {
	    VersionBaseInfo verinfo = new VersionBaseInfo();
	    PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);			
		 	if(info != null) {
		 		verinfo.mVerCode = info.versionCode;
		 		verinfo.mVerName = info.versionName;
		 	}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			// Returns null when the package lookup fails; if the lookup returns no info, the
			// fields are simply left unset.
			verinfo = null;
		}
		
		return verinfo;
	}
	
	protected void saveIntDataBySharedPreferences(String fileName,String key,int value) {
		if ((fileName == null) || (key == null) 
			|| (fileName.equals("")) || (key.equals(""))) {
			return;
		}
		SharedPreferences sp = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	protected void saveStringDataBySharedPreferences(String fileName,String key,String value) {
		// Empty strings are rejected like nulls, so an empty value can never be stored through
		// this method and the call silently does nothing.
		if ((fileName == null) || (key == null)||(value == null)
			|| (fileName.equals("")) || (key.equals(""))|| (value.equals(""))) {
			return;
		}
		SharedPreferences sp = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
    protected int getIntDataFromSharedPreferences(String fileName,String key) {
    	// A bad file name or key returns -1, while a missing key in a valid file returns 0, so
    	// callers can tell the two cases apart.
    	int value = -1;
		if ((fileName == null) || (key == null) 
				|| (fileName.equals("")) || (key.equals(""))) {
				return value;
		}
		SharedPreferences sp = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		value = sp.getInt(key, 0);
		return value;
	}
	
    protected String getStringDataFromSharedPreferences(String fileName, String key) {
    	String value = null;
		if ((fileName == null) || (key == null) 
				|| (fileName.equals("")) || (key.equals(""))) {
				return value;
		}
		SharedPreferences sp = getSharedPreferences(fileName, Context.MODE_PRIVATE);
	    value = sp.getString(key, null);
		return value;
	}
    
    /**
	 * 友盟页面统计
	 */
    @Override
    protected void onResume() {
    	super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX(0);
			mDownY = event.getY(0);
			mStartTime = System.currentTimeMillis();
			return super.dispatchTouchEvent(event);
		case MotionEvent.ACTION_MOVE:
			float x = event.getX(0);
			int dx = (int)(x - mDownX);
			
			float y = event.getY(0);
			int dy = (int)(y - mDownY);
			
			// The horizontal distance from the down point is added on every move; mTotaldx is only
			// logged for mostly horizontal moves and drives no decision here.
			mTotaldx += dx;
			if (Math.abs(dx) > Math.abs(dy)) {
				Logger.i("s","mTotaldx:"+mTotaldx);
			}
			
			return super.dispatchTouchEvent(event);
		case MotionEvent.ACTION_UP:
			if (mIsFirstActivity) {
				return super.dispatchTouchEvent(event);
			}
			mUpX = event.getX(0);
			mUpY = event.getY(0);
			long timeInterval = System.currentTimeMillis() - mStartTime;
			int X_offset = (int) (mUpX - mDownX );
			int Y_offset = (int) (mUpY - mDownY);
			
			// Only a mostly horizontal gesture can close the screen, and speed is pixels per
			// millisecond times SCALE. A 100 px swipe in 100 ms gives 10000, which is above 8000,
			// so it closes although 100 is under SLIDE_DIS. A 200 px swipe in 500 ms gives only
			// 4000, but 200 exceeds 150, so it also closes. Leftward (negative) offsets never pass
			// either test.
			if (Math.abs(X_offset) > Math.abs(Y_offset)) {
				float speed = 0;
				// A zero interval leaves speed at 0 rather than dividing by zero.
				if (timeInterval > 0) {
					speed = (float) X_offset / timeInterval;
				}
				int iSpeed = (int) (speed * SCALE);
				if (X_offset > SLIDE_DIS || iSpeed > SLIDE_SPEED) {
					if (!bCanFinsh) {
						return true;
					}
					// The event is consumed, so the view under the finger never sees the up that
					// closed the screen.
					finish();// 够滑动距离直接finish
					overridePendingTransition(0, R.anim.zine_right_out);
					return true;
				}
			}
			// A release that barely moved is treated as a tap; other releases that do not close
			// the screen fall through to default and are dispatched the same way.
			if ((Math.abs(Y_offset) < OFFSET) && (Math.abs(X_offset) < OFFSET)) {
				return super.dispatchTouchEvent(event);
			}
			
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
