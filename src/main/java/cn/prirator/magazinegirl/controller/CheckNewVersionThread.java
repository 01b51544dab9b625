/*
 * Runs MagazineManager's version check on whatever thread executes it. When built with a Handler
 * it reports the outcome: what 0 means a VersionBaseInfo whose mStatus is 0, and what 1 means any
 * other status or a null result, so obj may be null. The one-argument constructor leaves the
 * handler null, so the check runs but nothing is reported.
 */
package cn.prirator.magazinegirl.controller;

import android.os.Handler;
import android.os.Message;

import cn.yohoutils.Model.VersionBaseInfo;

public class CheckNewVersionThread implements Runnable {
	private MagazineManager mManager;
	private int versionCode = 0;
	private Handler mHandler;

	public CheckNewVersionThread(int code) {
		this.versionCode = code;
		mManager = MagazineManager.getInstance();
	}

	public CheckNewVersionThread(Handler mHandler, int versionCode) {
		this.mHandler = mHandler;
		this.versionCode = versionCode;
		mManager = MagazineManager.getInstance();
	}

	@Override
	public void run() {
		VersionBaseInfo result = mManager.checkNewVersion(versionCode);
		if (mHandler != null) {
			if (result != null && result.mStatus == 0) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	}
}
