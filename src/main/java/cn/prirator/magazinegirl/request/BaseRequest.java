/*
 * Shared request logic: subclasses supply a URL, a parameter list, a service name and a JSON body
 * through the four init methods. getParamsList either uses the subclass list or falls back to a
 * single "parameters" field. That field holds the body after setContent has added the platform,
 * locale, app and login fields. setResponse parses the reply once, and the status, data, code and
 * message accessors all read from that parsed object.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.model.LoginInfo;
import cn.prirator.magazinegirl.model.User;
import cn.prirator.magazinegirl.util.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 基础请求实现
 * 
 */
public abstract class BaseRequest implements Request {

	protected static final String TAG = "request_url";
	/**
	 * JSON body; null until initRequest or setContent has run.
	 */
	private JSONObject mRequest;
	/**
	 * Parsed reply; stays null for an empty or unparseable response. The data accessors then
	 * return null and getStatus returns -1.
	 */
	private JSONObject mResponse;
	private String mStringResponse;
	private String mService;
	private String mErrorInfo;
	private String url;
	private List<NameValuePair> paramsList;

	/**
	 * A content that is not a JSONObject fails the cast and lands in the generic catch. Like a
	 * JSONException, it is only printed.
	 */
	private void initRequest() {
		try {
			JSONObject jsContent = (JSONObject) initContent();
			setContent(jsContent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化URL
	 */
	protected abstract String initUrl();

	/**
	 * 初始化请求参数
	 */
	protected abstract List<NameValuePair> initParamsList();

	/**
	 * 初始化服务
	 */
	protected abstract String initService();

	/**
	 * 初始化内容
	 * 
	 * @throws JSONException
	 */
	protected abstract Object initContent() throws JSONException;

	/**
	 * 获取地址
	 */
	public String getUrl() {
		// Re-derived from the subclass on every call.
		url = initUrl();
		return url;
	}

	/**
	 * 获取参数
	 */
	public List<NameValuePair> getParamsList() {
		// A subclass list is used as is. A null list means the request goes out as one
		// "parameters" pair holding the full JSON body.
		paramsList = initParamsList();

		if (paramsList == null) {
			initRequest();
			paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("parameters", mRequest
					.toString()));
		}
		return paramsList;
	}

	@Override
	public void setResponse(String response) {
		// Null or empty input leaves any earlier parsed response in place. Text that is not JSON
		// is kept as the error info instead.
		if (response != null && !"".equals(response)) {
			try {
				mResponse = new JSONObject(response);
			} catch (JSONException e) {
				setmErrorInfo(response);
				e.printStackTrace();
			}
		}
	}

	public JSONObject getmResponse() {
		return mResponse;
	}

	public String getmErrorInfo() {
		return mErrorInfo;
	}

	public void setmErrorInfo(String mErrorInfo) {
		this.mErrorInfo = mErrorInfo;
	}

	public String getmStringResponse() {
		return mStringResponse;
	}

	public void setmStringResponse(String mStringResponse) {
		this.mStringResponse = mStringResponse;
	}

	@Override
	public void setService(String service) {
		mService = service;
	}

	public String getmService() {
		// Re-reads initService on every call, overwriting any value given earlier to setService.
		setService(initService());
		return mService;
	}

	@Override
	public void setContent(Object content) throws Exception {
		// A null content still gets a fresh object, so the common fields below are always present.
		mRequest = (JSONObject) content;

		if (mRequest == null) {
			mRequest = new JSONObject();
		}

		// Every body carries platform, locale and app. authInfo is added only when a login is
		// stored, and it holds uid only when that login has a user.
		mRequest.put("platform", "4");
		mRequest.put("locale", YohoZineApplication.LANGUAGE_COUNTRY);
		mRequest.put("app", "girl");

		LoginInfo userInfo = ConfigManager.getLoginUser();

		if (userInfo != null) {
			JSONObject jsAuthInfo = new JSONObject();
			jsAuthInfo.put("sessionCode", userInfo.getmSessionCode());

			User user = userInfo.getmUser();
			if (user != null) {
				jsAuthInfo.put("uid", user.getmUserID());
			}

			mRequest.put("authInfo", jsAuthInfo);
		}
	}

	@Override
	public void setResponseString(String response) throws Exception {
		mStringResponse = response;
	}

	@Override
	public int getStatus() {
		// Only a status string of exactly "0" gives 0. A missing field, any other value or no
		// parsed response gives -1.
		int status = -1;

		if (mResponse != null) {
			String statusStr = mResponse.optString("status");

			if (statusStr != null && "0".equals(statusStr)) {
				status = 0;
			}
		}

		return status;
	}

	@Override
	public JSONObject getData() {
		return mResponse == null ? null : mResponse.optJSONObject("data");
	}
	
	public JSONArray getDataArray(){
		return mResponse == null ? null : mResponse.optJSONArray("data");
	}
	
	@Override
	public int getCode() {
		// 0 when nothing was parsed; optInt also gives 0 when "code" is missing.
		return mResponse == null ? 0 : mResponse.optInt("code");
	}

	@Override
	public String getMessage() {
		return mResponse == null ? null : mResponse.optString("message");
	}

	@Override
	public boolean success() {
		return RequestStatus.SUCCESS.is(getStatus());
	}

	@Override
	public String toString() {
		// Rebuilds the body on every call, so the text reflects the current login state.
		initRequest();
		return mRequest.toString();
	}
}
