// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.component.sso.OnAuthListener (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();

	void onAuthFail(int result, String err);

	void onAuthPassed(String name, WeiboToken token);
}
