// Stand-in for the Sina Weibo SDK class com.weibo.sdk.android.net.RequestListener (not served by any registry); lets the app's code run.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
