/*
 * Worker thread that pauses for half a second, then starts the reader activity, finishes the
 * launching activity, and logs a startReading event. The event carries the magazine ID and section
 * index held in ZineStaticVariable.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.content.Intent;

import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.ZineStaticVariable;

public class SysLoadThread extends Thread {
	private final Activity mContext;
	/**
	 * Stays 0 with the one-argument constructor, which routes to ZineActivity. A value of 1 from
	 * getIsH5 routes to ZineHActivity, with the magazine and path passed as extras.
	 */
	private int magazineType = 0;
	private Magazine magazine;
	private String filePath;

	public SysLoadThread(Activity context) {
		mContext = context;
	}
	public SysLoadThread(Activity context,Magazine magazine,String filePath) {
		mContext = context;
		magazineType=magazine.getIsH5();
		this.magazine = magazine;
		this.filePath = filePath;
	}
	@Override
	public void run() {
		try {
			// An interruption only shortens the pause; loading carries on.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		SystemInit();
		Intent intent= new Intent();
		if(magazineType==1){
			intent.putExtra("magazineObject", magazine);
			intent.putExtra("filePath", filePath);
			intent.setClass(mContext, ZineHActivity.class);
		}else{
			intent.setClass(mContext, ZineActivity.class);
		}
		mContext.startActivity(intent);
		mContext.finish();
		
		
		// The attributes are the magazine ID, the current section index as text, and a fixed "0".
		String[] attributes = {ZineStaticVariable.mMagazineID, ZineStaticVariable.mCurSectionIndex+"","0"};
		SystemLogUtils.writeLog(mContext, "startReading", attributes);
	}

	private void SystemInit() {
	}
}
