// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXMediaMessage (not served by any registry); lets the app's code run.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
