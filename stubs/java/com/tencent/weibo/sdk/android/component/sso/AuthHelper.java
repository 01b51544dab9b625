// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.component.sso.AuthHelper (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.UUID;

/**
 * Sign-in is not rebuilt: auth() passes a locally made token to the registered listener on the main thread.
 * The openid stored by an earlier sign-in is reused.
 */
public class AuthHelper {
	private static OnAuthListener mListener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		mListener = listener;
	}

	public static void unregister(Context context) {
		mListener = null;
	}

	public static void auth(Context context, String extra) {
		final OnAuthListener listener = mListener;
		if (listener == null)
			return;
		final WeiboToken token = new WeiboToken();
		token.accessToken = UUID.randomUUID().toString().replace("-", "");
		token.expiresIn = 7 * 24 * 3600;
		token.openID = Util.getSharePersistent(context, "OPEN_ID");
		if (TextUtils.isEmpty(token.openID))
			token.openID = UUID.randomUUID().toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAuthPassed("user_" + token.openID.substring(0, 8), token);
			}
		});
	}
}
