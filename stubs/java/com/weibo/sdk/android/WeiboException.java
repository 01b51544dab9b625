// Stand-in for the Sina Weibo SDK class com.weibo.sdk.android.WeiboException (not served by any registry); lets the app's code run.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
