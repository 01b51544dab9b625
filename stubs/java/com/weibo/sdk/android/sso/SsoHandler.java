// Stand-in for the Sina Weibo SDK class com.weibo.sdk.android.sso.SsoHandler (not served by any registry); lets the app's code run.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

/**
 * Sign-in is not rebuilt: authorize() completes on the main thread with a locally made token; the uid is kept per install.
 */
public class SsoHandler {
	private Activity mActivity;

	/**
	 * The Weibo instance is ignored here, so its app key and redirect URL are never used, unlike
	 * the SDK's sign-in.
	 */
	public SsoHandler(Activity activity, Weibo weibo) {
		mActivity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		SharedPreferences sp = mActivity.getSharedPreferences("sina_sdk_stand_in", Activity.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + new Random().nextInt(1000000000));
			sp.edit().putString("uid", uid).commit();
		}
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		// 2592000 seconds, that is 30 days.
		values.putString("expires_in", String.valueOf(30 * 24 * 3600));
		values.putString("uid", uid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** No SSO activity is started, so there is no result to handle. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
