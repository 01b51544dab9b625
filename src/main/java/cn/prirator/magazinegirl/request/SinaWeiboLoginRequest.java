/*
 * Logs in with a Sina Weibo token by sending token, uid and expiry to
 * "passport/associateSinaWeiboLogin", then builds a LoginInfo from the response. The three
 * constructor values serve as the request body and are also copied into the returned LoginInfo.
 * They sit there alongside the session code and user profile the server returns.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.LoginInfo;
import cn.prirator.magazinegirl.model.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboLoginRequest extends BaseRequest {

	private String mToken;
	private String mUid;
	private String mTokenExpire;

	public SinaWeiboLoginRequest(String token, String uid, String tokenExpire) {
		this.mToken = token;
		this.mUid = uid;
		this.mTokenExpire = tokenExpire;
	}
	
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
		return "passport/associateSinaWeiboLogin";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject jsobj = new JSONObject();
		jsobj.put("token", mToken);
		jsobj.put("uid", mUid);
		jsobj.put("tokenExpire", mTokenExpire);
		return jsobj;
	}
	
	/**
	 * Returns null when there is no response data. Otherwise it returns a LoginInfo of type
	 * "sinalogin" whose User fields come from optString or optInt, so missing keys become "" or 0.
	 */
	public LoginInfo getSinaWeiboLoginInfo() {
		LoginInfo loginInfo = null;
		JSONObject jsonObject = getData();
		if (jsonObject != null) {
			loginInfo = new LoginInfo();
			User mUser = new User();
			String uid = jsonObject.optString("uid");
			String sessionCode = jsonObject.optString("sessionCode");
			String nickname = jsonObject.optString("nickname");
			String authenticatedUser = jsonObject
					.optString("authenticatedUser");
			String newMessagesCount = jsonObject.optString("newMessagesCount");
			int onceLogged = jsonObject.optInt("onceLogged");
			int gender = jsonObject.optInt("gender");
			String location = jsonObject.optString("location");
			String avatar = jsonObject.optString("avatar");
			mUser.setmUserID(uid);
			mUser.setmUserNickname(nickname);
			mUser.setmAuthenticatedUser(authenticatedUser);
			mUser.setmMessageCount(newMessagesCount);
			mUser.setmOnceLogged(onceLogged);
			mUser.setmGender(gender);
			mUser.setmLocation(location);
			mUser.setmAvatar(avatar);

			JSONObject jsObject = jsonObject.optJSONObject("status");
			if (jsObject != null) {
				String sinaWeibo = jsObject.optString("sinaWeibo");
				String tencentWeibo = jsObject.optString("tencentWeibo");
				int sinabing = 0;
				int tencentbing = 0;
				// Both parses share one try block. If "sinaWeibo" fails, neither value is set and
				// both stay 0; if only "tencentWeibo" fails, the Sina value is kept. For example
				// {"sinaWeibo":"1","tencentWeibo":""} gives 1 and 0, since an empty string does
				// not parse.
				try {
					sinabing = Integer.parseInt(sinaWeibo);
					tencentbing = Integer.parseInt(tencentWeibo);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				loginInfo.setSinaWeibo(sinabing);
				loginInfo.setTencentWeibo(tencentbing);
			}

			loginInfo.setmLoginType("sinalogin");
			loginInfo.setmUser(mUser);
			// These are the caller's own inputs, not values read from the response.
			loginInfo.setmSinaToken(mToken);
			loginInfo.setmSinaUid(mUid);
			loginInfo.setmSinaTokenExpire(mTokenExpire);
			
			loginInfo.setmSessionCode(sessionCode);
		}

		return loginInfo;
	}
}
