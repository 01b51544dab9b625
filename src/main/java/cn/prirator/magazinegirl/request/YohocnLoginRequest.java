/*
 * Logs in with an account and password by sending both to "passport/login", then builds a
 * LoginInfo from the response. Unlike the Weibo logins, it reads mail and phone rather than
 * onceLogged, gender and location. It stores the account and password given to the constructor on
 * the returned LoginInfo.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.LoginInfo;
import cn.prirator.magazinegirl.model.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YohocnLoginRequest extends BaseRequest {

	private String mAccount;
	private String mPassword;
	
	public YohocnLoginRequest(String account, String password) {
		this.mAccount = account;
		this.mPassword = password;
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
		return "passport/login";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject jsobj = new JSONObject();
		jsobj.put("account", mAccount);
		jsobj.put("password", mPassword);
		
		return jsobj;
	}
	
	/**
	 * Returns null when there is no response data. Otherwise it returns a LoginInfo of type
	 * "yohocnlogin" whose string fields default to "" for keys missing from the response.
	 */
	public LoginInfo getYohocnLoginInfo() {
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
			String mail = jsonObject.optString("mail");
			String phone = jsonObject.optString("phone");
			String avatar = jsonObject.optString("avatar");

			mUser.setmUserID(uid);
			mUser.setmUserNickname(nickname);
			mUser.setmAuthenticatedUser(authenticatedUser);
			mUser.setmMessageCount(newMessagesCount);
			mUser.setmMail(mail);
			mUser.setmPhone(phone);
			mUser.setmAvatar(avatar);

			// Without a "status" object the binding setters are skipped. Inside, one try block
			// covers both parses, so a non-numeric "sinaWeibo" leaves both values at 0, while a
			// non-numeric "tencentWeibo" keeps the parsed Sina value.
			JSONObject jsObject = jsonObject.optJSONObject("status");
			if (jsObject != null) {
				String sinaWeibo = jsObject.optString("sinaWeibo");
				String tencentWeibo = jsObject.optString("tencentWeibo");
				int sinabing = 0;
				int tencentbing = 0;
				try {
					sinabing = Integer.parseInt(sinaWeibo);
					tencentbing = Integer.parseInt(tencentWeibo);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				loginInfo.setSinaWeibo(sinabing);
				loginInfo.setTencentWeibo(tencentbing);
			}

			loginInfo.setmLoginType("yohocnlogin");
			loginInfo.setmUser(mUser);
			// These repeat the constructor inputs, and the password is kept exactly as it was
			// given.
			loginInfo.setmAccount(mAccount);
			loginInfo.setmPassword(mPassword);
			
			loginInfo.setmSessionCode(sessionCode);
		}
		return loginInfo;
	}

}
