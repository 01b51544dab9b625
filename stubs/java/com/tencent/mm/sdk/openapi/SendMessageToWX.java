// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.SendMessageToWX (not served by any registry); lets the app's code run.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
