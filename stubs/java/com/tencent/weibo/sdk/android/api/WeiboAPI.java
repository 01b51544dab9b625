// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.api.WeiboAPI (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.api;

import standin.ShareLog;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;


/**
 * Posting is not rebuilt: a post is accepted by appending "tencent, text, picture" to <filesDir>/sdk_shares.log,
 * then the callback gets a ModelResult (null if the line could not be written).
 */
public class WeiboAPI {
	public WeiboAPI(AccountModel account) {
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> clazz, int resultType) {
		post(context, content, "", callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude, Bitmap pic,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> clazz, int resultType) {
		post(context, content, pic == null ? "" : "bitmap " + pic.getWidth() + "x" + pic.getHeight(), callback);
	}

	public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
			String picUrl, int syncflag, int compatibleflag, HttpCallback callback, Class<?> clazz, int resultType) {
		post(context, content, picUrl, callback);
	}

	private void post(Context context, String content, String pic, HttpCallback callback) {
		ModelResult result = null;
		try {
			ShareLog.append(context, "tencent", content, pic);
			result = new ModelResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callback runs on the caller's thread before addWeibo returns. The SDK instead sends
		// the post over the network and calls back later.
		callback.onResult(result);
	}
}
