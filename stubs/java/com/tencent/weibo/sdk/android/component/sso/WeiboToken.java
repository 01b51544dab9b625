// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.component.sso.WeiboToken (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
}
