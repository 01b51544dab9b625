/*
 * Fetches the ad banner list through the "getAdBanner" service. There is no URL, parameter list or
 * body of its own, so BaseRequest sends only the common fields. getAdList turns the "list" array
 * inside the response data into AdInfo objects and always puts one placeholder first.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADInfoRequest extends BaseRequest {

	@Override
	protected String initUrl() {
		return null;
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		return null;
	}

	@Override
	protected String initService() {
		return "getAdBanner";
	}

	@Override
	protected Object initContent() throws JSONException {
		return null;
	}

	public ArrayList<AdInfo> getAdList() {
		ArrayList<AdInfo> lstInfo=new ArrayList<AdInfo>();
		JSONObject jsResult=getData();
		if(jsResult!=null){
			// A missing "data" object or "list" array leaves only the placeholder.
			JSONArray jsArray=jsResult.optJSONArray("list");
			if(jsArray!=null && jsArray.length()>0){
				
				for(int i=0;i<jsArray.length();++i){
					JSONObject jsObject=jsArray.optJSONObject(i);
					AdInfo info=getInfo(jsObject);
					lstInfo.add(info);
				}
			}
		}
		
		// The placeholder has adImages set to the empty string and sits at index 0. For example,
		// two server entries give three items, with the server's entries at positions 1 and 2.
		AdInfo info=new AdInfo();
		info.setAdImages("");
		lstInfo.add(0,info);
		return lstInfo;
	}

	public AdInfo getInfo(JSONObject jsObject) {
		AdInfo info=new AdInfo();
		// optString gives "" for absent keys, so missing fields never become null.
		info.setAdImages(jsObject.optString("adImages"));
		info.setAdType(jsObject.optString("adType"));
		info.setAdFid(jsObject.optString("adFid"));
		return info;
	}
	
}
