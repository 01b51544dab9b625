/*
 * Builds the version check URL from the current version code and the app type. getNewVersionInfo
 * copies the top-level fields of the parsed reply into a VersionBaseInfo, or returns null when
 * nothing was parsed.
 */
package cn.prirator.magazinegirl.request;

import android.util.Log;

import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.util.Const;
import cn.yohoutils.Model.VersionBaseInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckNewVersionRequest extends BaseRequest {
	
	private int versionCode;
	private YohoZineApplication.AppType appType;
	public CheckNewVersionRequest(int verCode) {
		super();
		this.versionCode=verCode;
		// Fixed here, so every instance reports the same app type.
		appType=YohoZineApplication.AppType.YOHOGIRL;
	}

	@Override
	protected String initUrl() {
		String url = "";
		StringBuilder sbUrl = new StringBuilder(Const.CHECKNEWVERSION_URL);
		sbUrl.append("&").append("code").append("=").append(versionCode);
		// Sent as the enum ordinal, so reordering the AppType constants changes the number the
		// server receives.
		sbUrl.append("&").append("appType").append("=").append(appType.ordinal());
		if (sbUrl != null) {
			url = sbUrl.toString();
		}
		Log.i(TAG, url);
		return url;
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		return null;
	}

	@Override
	protected String initService() {
		return null;
	}

	@Override
	protected Object initContent() throws JSONException {
		return null;
	}

	public VersionBaseInfo getNewVersionInfo(){
		VersionBaseInfo verBase = null;
		JSONObject respdata=getmResponse();
		if(respdata!=null){
			verBase=new VersionBaseInfo();
			// Status defaults to -1 when absent. Fields are read from the top level of the reply,
			// not from "data".
			verBase.mStatus=respdata.optInt("status",-1);
			verBase.mFailInfo=respdata.optString("failInfo");
			verBase.mVerName=respdata.optString("verName");
			verBase.mVerCode=respdata.optInt("verCode");
			// The server's "desc" text becomes the update content.
			verBase.mUpdateContent=respdata.optString("desc");
			verBase.mUrl=respdata.optString("url");						
		}
		return verBase;
	}

}
