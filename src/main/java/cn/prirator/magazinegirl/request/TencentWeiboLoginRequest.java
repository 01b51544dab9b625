/*
 * Logs in with a Tencent Weibo account by sending name, token, openid and expiry to
 * "passport/associateTentcentWeiboLogin", then builds a LoginInfo from the response. The response
 * supplies the user profile, the binding flags and the session code. The four constructor values
 * are copied back into the LoginInfo unchanged.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.LoginInfo;
import cn.prirator.magazinegirl.model.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentWeiboLoginRequest extends BaseRequest {

	private String mToken;
	private String mName;
	private String mOpenId;
	private String mTokenExpire;
	
	public TencentWeiboLoginRequest(String token, String name, String openId, String tokenExpire) {
		this.mToken = token;
		this.mName = name;
		this.mOpenId = openId;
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
		return "passport/associateTentcentWeiboLogin";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject jsobj = new JSONObject();
		jsobj.put("name", mName);
		jsobj.put("token", mToken);
		// The openId field is sent under the lowercase key "openid".
		jsobj.put("openid", mOpenId);
		jsobj.put("tokenExpire", mTokenExpire);
		return jsobj;
	}
	
	/**
	 * Returns null without response data; otherwise it returns a LoginInfo of type "tencentlogin".
	 * Missing user keys become "" through optString or 0 through optInt, so a response without
	 * "gender" yields gender 0.
	 */
	public LoginInfo getTencentWeiboLoginInfo() {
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

			// The binding flags are read only when a "status" object exists; without one, their
			// LoginInfo setters are not called.
			JSONObject jsObject = jsonObject.optJSONObject("status");
			if (jsObject != null) {
				String sinaWeibo = jsObject.optString("sinaWeibo");
				String tencentWeibo = jsObject.optString("tencentWeibo");
				int sinabing = 0;
				int tencentbing = 0;
				// One try block covers both parses. A bad "sinaWeibo" leaves both values at 0,
				// while a bad "tencentWeibo" keeps the parsed Sina value, so "1" and "x" give 1
				// and 0.
				try {
					sinabing = Integer.parseInt(sinaWeibo);
					tencentbing = Integer.parseInt(tencentWeibo);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				loginInfo.setSinaWeibo(sinabing);
				loginInfo.setTencentWeibo(tencentbing);
			}

			loginInfo.setmLoginType("tencentlogin");
			loginInfo.setmUser(mUser);
			loginInfo.setmTencentToken(mToken);
			loginInfo.setmTencentName(mName);
			loginInfo.setmTencentOpenId(mOpenId);
			loginInfo.setmTencentTokenExpire(mTokenExpire);
			
			loginInfo.setmSessionCode(sessionCode);
		}

		return loginInfo;
	}

}
