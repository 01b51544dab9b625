// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.model.AccountModel (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private String mAccessToken;

	public AccountModel(String accessToken) {
		mAccessToken = accessToken;
	}
}
