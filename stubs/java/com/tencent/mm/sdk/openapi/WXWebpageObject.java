// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXWebpageObject (not served by any registry); lets the app's code run.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
