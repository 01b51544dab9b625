/*
 * Holds process-wide settings in static fields: shared constants, the logged-in user and network
 * flags, plus a helper that shows a spinner dialog. saveLoginUser stores the LoginInfo that
 * getLoginUser and getUserID read, and CacheUtils builds its per-user queue paths from getUserID.
 */
package cn.prirator.magazinegirl.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;

import cn.prirator.magazinegirl.ConnectionChangeReceiver;
import cn.prirator.magazinegirl.model.LoginInfo;
import cn.yohoutils.Model.VersionBaseInfo;

public class ConfigManager {

	/**
	 * These values match the constants of the same names in Const; the two copies are separate, so
	 * changing one leaves the other as it was.
	 */
	public static final int OFFSET = 15;
	public static final int SCALE = 10000;
	public static final int SLIDE_DIS = 150;
	public static final int SLIDE_DIS_MINUS = -150;
	public static final int SLIDE_SPEED = 8000;
	public static final int SLIDE_SPEED_MINUS = -8000;
	
	public static String afterImgName = ".yohoimg";
	public static String ZINE_SUFFIX = ".idf";
	public static String SECTION_SUFFIX = ".zip";
	public static String IMAGE_CACHE_DIR = "images";
	/**
	 * Evaluated once when the class loads, so a later change of storage is not reflected here.
	 */
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
	public static String FIRST_SHOW_FILE = "firstShow";
	public static String SLIDER_RIGHT = "right";
	public static String SLIDER_LEFT = "left";
	public static String SINA_KEY = "YOUR_SINA_APP_KEY";
	public static String SINA_REDIRECT_URL = "http://app.magazine.example/";
	public static String CLIENTIP;
	public static VersionBaseInfo versionInfo;
	public static ConnectionChangeReceiver.NETWORK_STATE NetState;
	public static String NET_TYPE;
	public static double screenInches;
	
	/**
	 * 设备类型
	 */
	public static int mDeviceType = 0;
	/**
	 * 标识网络是否可用
	 */
	public static boolean isNetAvailable = false;
	/**
	 * Null until saveLoginUser is called; passing null clears it again.
	 */
	private static LoginInfo loginUser;
	public static LoginInfo getLoginUser(){
		return loginUser;
	}
	
	public static void saveLoginUser(LoginInfo loginInfo){
		loginUser = loginInfo;
	}
	
	public static String getUserID(){
		// Returns null unless both the login info and its user are present.
		if(loginUser != null && loginUser.getmUser() != null){
			return loginUser.getmUser().getmUserID();
		}
		return null;
	}

	public static ProgressDialog showProgressDialog(Activity activity, String text){
		ProgressDialog mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(text); 
		// Cancelable, so the user can close it with the back key; the dialog is returned so the
		// caller can dismiss it when the work ends.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		return mProgressDialog;
	}
}
