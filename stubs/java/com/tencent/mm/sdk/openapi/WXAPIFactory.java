// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any registry); lets the app's code run.
package com.tencent.mm.sdk.openapi;

import standin.ShareLog;

import android.content.Context;


/**
 * Sharing is not rebuilt: the API reports a WeChat version that supports sharing, and sendReq accepts a share by
 * appending "wechat, title, page url" to <filesDir>/sdk_shares.log.
 */
public class WXAPIFactory {
	/**
	 * In this stub appId and checkSignature are ignored. The WeChat SDK instead keeps the app id
	 * for its requests and, when checkSignature is true, verifies the installed WeChat app's
	 * signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				String url = msg.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) msg.mediaObject).webpageUrl : "";
				try {
					ShareLog.append(context, "wechat", msg.title, url);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}
