// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.IWXAPI (not served by any registry); lets the app's code run.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
