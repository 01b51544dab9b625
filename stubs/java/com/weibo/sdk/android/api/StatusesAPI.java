// Stand-in for the Sina Weibo SDK class com.weibo.sdk.android.api.StatusesAPI (not served by any registry); lets the app's code run.
package com.weibo.sdk.android.api;

import standin.ShareLog;

import android.content.Context;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Posting is not rebuilt: a post is accepted by appending "sina, text, picture path" to <filesDir>/sdk_shares.log,
 * then the listener gets onComplete on a worker thread, as with the real SDK.
 */
public class StatusesAPI {
	/**
	 * This stub drops the token, unlike the SDK, which sends it with each request; lat and lon are
	 * ignored as well.
	 */
	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, listener);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, "", listener);
	}

	private void post(final String content, final String pic, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					Context c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
					ShareLog.append(c, "sina", content, pic);
					result = new JSONObject().put("text", content).put("pic", pic).toString();
				} catch (Exception e) {
					listener.onIOException(e instanceof IOException ? (IOException) e : new IOException(e));
					return;
				}
				listener.onComplete(result);
			}
		}.start();
	}
}
