// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.network.HttpCallback (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
