/*
 * Logs the user in through three providers and persists the session in the "logininfo"
 * SharedPreferences and in ConfigManager. Each login method posts a request, saves the LoginInfo
 * it gets back, then notifies the optional Handler with what 0 on success or what 1 on failure.
 * autoLogin reads the stored credentials back through getLocalLoginInfo and replays the matching
 * login with no handler. logout clears the stored session but keeps the last account so
 * getLastLoginAccount can still return it. The network calls run on the caller's thread.
 */
package cn.prirator.magazinegirl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.prirator.magazinegirl.model.LoginInfo;
import cn.prirator.magazinegirl.model.User;
import cn.prirator.magazinegirl.request.SinaWeiboLoginRequest;
import cn.prirator.magazinegirl.request.TencentWeiboLoginRequest;
import cn.prirator.magazinegirl.request.YohocnLoginRequest;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.NetWorkUtil;
import cn.prirator.magazinegirl.util.SystemLogUtils;

public class LoginManager {

	private NetWorkUtil mNetWorkUtil;

	private static class LoginManagerrHolder {
		static LoginManager nManager = new LoginManager();
	}

	private LoginManager() {
		mNetWorkUtil = new NetWorkUtil();
	}

	public static LoginManager getInstance() {
		return LoginManagerrHolder.nManager;
	}

	public void yohocnLogin(Handler handler, Context mContext, String account,
			String password) {
		YohocnLoginRequest requests = new YohocnLoginRequest(account, password);
		mNetWorkUtil.httpPost(requests, "http://api.zine.example/ezine/v2/");
		boolean mSuccess = requests.success();
		// A successful request can still give no LoginInfo; that case sends an empty what 1 with a
		// null obj, unlike the failed-request branch, which puts the server message in obj.
		if (mSuccess) {
			LoginInfo loginInfo = requests.getYohocnLoginInfo();
			if (loginInfo != null) {
				// Saving comes before the what 0 message, so a handler that reacts to success can
				// already read the new session from ConfigManager or the preferences.
				saveYohocnLoginInfo(mContext, loginInfo);
				if (handler != null)
					handler.sendEmptyMessage(0);
				User user = loginInfo.getmUser();
				// The login event is logged after the handler message and only when the response
				// includes a user; it records the user ID and the tag "yohocn".
				if (user != null)
					SystemLogUtils.writeLog(mContext, "login", new String[] {
							user.getmUserID(), "yohocn" });
			} else {
				if (handler != null)
					handler.sendEmptyMessage(1);
			}

		} else {
			// A null handler, which is what autoLogin passes, means failures pass silently.
			if (handler != null) {
				Message msg = new Message();
				msg.obj = requests.getMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	public void sinaLogin(Handler handler, Context mContext, String token,
			String uid, String tokenExpire) {
		SinaWeiboLoginRequest requests = new SinaWeiboLoginRequest(token, uid,
				tokenExpire);
		mNetWorkUtil.httpPost(requests, "http://api.zine.example/ezine/v2/");
		boolean mSuccess = requests.success();
		if (mSuccess) {
			LoginInfo loginInfo = requests.getSinaWeiboLoginInfo();
			if (loginInfo != null) {
				// Replaces any previously stored login, including keys from another provider, with
				// the token, uid and expiry.
				saveSinaLoginInfo(mContext, loginInfo);
				if (handler != null)
					handler.sendEmptyMessage(0);
				User user = loginInfo.getmUser();
				// Logged with the tag "sinaWeibo" so the log tells the providers apart.
				if (user != null)
					SystemLogUtils.writeLog(mContext, "login", new String[] {
							user.getmUserID(), "sinaWeibo" });
			} else {
				if (handler != null)
					handler.sendEmptyMessage(1);
			}

		} else {
			if (handler != null) {
				Message msg = new Message();
				msg.obj = requests.getMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	public void tencentLogin(Handler handler, Context mContext, String token,
			String name, String openid, String tokenExpire) {
		TencentWeiboLoginRequest requests = new TencentWeiboLoginRequest(token,
				name, openid, tokenExpire);
		mNetWorkUtil.httpPost(requests, "http://api.zine.example/ezine/v2/");
		boolean mSuccess = requests.success();
		if (mSuccess) {
			LoginInfo loginInfo = requests.getTencentWeiboLoginInfo();
			if (loginInfo != null) {
				// Stores the token, name, openid and expiry that autoLogin will need to repeat
				// this login later.
				saveTencentLoginInfo(mContext, loginInfo);
				if (handler != null)
					handler.sendEmptyMessage(0);
				User user = loginInfo.getmUser();
				// Logged with the tag "tencentWeibo"; the event is skipped when the response has
				// no user.
				if (user != null)
					SystemLogUtils.writeLog(mContext, "login", new String[] {
							user.getmUserID(), "tencentWeibo" });
			} else {
				if (handler != null)
					handler.sendEmptyMessage(1);
			}

		} else {
			if (handler != null) {
				Message msg = new Message();
				msg.obj = requests.getMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Only the three known type strings trigger a login; a null LoginInfo or any other stored type
	 * makes this do nothing. Because the stored type comes from the LoginInfo that was saved, it
	 * has to be one of these strings for auto-login to work.
	 */
	public void autoLogin(Context mContext) {
		LoginInfo loginInfo = getLocalLoginInfo(mContext);
		if (loginInfo != null) {
			String type = loginInfo.getmLoginType();
			if ("yohocnlogin".equals(type)) {
				yohocnLogin(null, mContext, loginInfo.getmAccount(),
						loginInfo.getmPassword());
			} else if ("sinalogin".equals(type)) {
				sinaLogin(null, mContext, loginInfo.getmSinaToken(),
						loginInfo.getmSinaUid(), loginInfo.getmSinaTokenExpire());
			} else if ("tencentlogin".equals(type)) {
				tencentLogin(null, mContext, loginInfo.getmTencentToken(),
						loginInfo.getmTencentName(),
						loginInfo.getmTencentOpenId(),
						loginInfo.getmTencentTokenExpire());
			}
		}
	}

	private LoginInfo getLocalLoginInfo(Context mContext) {
		LoginInfo loginInfo = null;
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				"logininfo", Context.MODE_PRIVATE);
		String loginType = sharedPref.getString("logintype", "");
		String account = sharedPref.getString("account", "");
		String password = sharedPref.getString("password", "");
		// An empty login type is treated as an account and password login, but only when both
		// values are non-empty.
		if (loginType == null || "".equals(loginType)) {// 未保存登录类型时按账号密码登录处理
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				loginInfo = new LoginInfo();
				loginInfo.setmAccount(account);
				loginInfo.setmPassword(password);
				loginInfo.setmLoginType("yohocnlogin");
			}
		} else if ("yohocnlogin".equals(loginType)) {
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				loginInfo = new LoginInfo();
				loginInfo.setmAccount(account);
				loginInfo.setmPassword(password);
				loginInfo.setmLoginType(loginType);
			}
		} else if ("sinalogin".equals(loginType)) {
			String token = sharedPref.getString("sinatoken", "");
			String uid = sharedPref.getString("sinauid", "");
			String tokenExpire = sharedPref.getString(
					"sinatokenexpire", "");
			// Every Sina value has to be present; if even one is missing, null is returned and no
			// auto-login happens.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)
					&& !TextUtils.isEmpty(tokenExpire)) {
				loginInfo = new LoginInfo();
				loginInfo.setmSinaToken(token);
				loginInfo.setmSinaTokenExpire(tokenExpire);
				loginInfo.setmSinaUid(uid);
				loginInfo.setmLoginType(loginType);
			}
		} else if ("tencentlogin".equals(loginType)) {
			String token = sharedPref.getString("tencenttoken", "");
			String name = sharedPref.getString("tencentname", "");
			String openId = sharedPref.getString("tencentopenid",
					"");
			String tokenExpire = sharedPref.getString(
					"tencenttokenexpire", "");
			// All four Tencent values are required, for the same reason as the Sina case.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(name)
					&& !TextUtils.isEmpty(openId)
					&& !TextUtils.isEmpty(tokenExpire)) {
				loginInfo = new LoginInfo();
				loginInfo.setmTencentToken(token);
				loginInfo.setmTencentName(name);
				loginInfo.setmTencentOpenId(openId);
				loginInfo.setmTencentTokenExpire(tokenExpire);
				loginInfo.setmLoginType(loginType);
			}
		}
		return loginInfo;
	}

	private void saveYohocnLoginInfo(Context mContext, LoginInfo loginInfo) {
		ConfigManager.saveLoginUser(loginInfo);
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				"logininfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Clearing first means only the current provider's keys remain; switching from Tencent to
		// Sina removes the Tencent token keys, so getLocalLoginInfo cannot mix providers.
		editor.clear();
		editor.putString("logintype", loginInfo.getmLoginType());
		editor.putString("account", loginInfo.getmAccount());
		editor.putString("password", loginInfo.getmPassword());
		editor.putString("sessioncode", loginInfo.getmSessionCode());
		editor.putInt("sinaweibo", loginInfo.getSinaWeibo());
		editor.putInt("tencentweibo", loginInfo.getTencentWeibo());
		User user = loginInfo.getmUser();
		if (user != null) {
			editor.putString("uid", user.getmUserID());
			editor.putString("nickname", user.getmUserNickname());
			editor.putString("avatar", user.getmAvatar());
		}
		// commit writes to disk before returning, so a following getLocalLoginInfo sees the new
		// values.
		editor.commit();
	}

	private void saveSinaLoginInfo(Context mContext, LoginInfo loginInfo) {
		ConfigManager.saveLoginUser(loginInfo);
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				"logininfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The same clear-then-write rule as saveYohocnLoginInfo, so only the Sina keys remain.
		editor.clear();
		editor.putString("logintype", loginInfo.getmLoginType());
		editor.putString("sinatoken", loginInfo.getmSinaToken());
		editor.putString("sinauid", loginInfo.getmSinaUid());
		editor.putString("sinatokenexpire",
				loginInfo.getmSinaTokenExpire());
		editor.putString("sessioncode", loginInfo.getmSessionCode());
		editor.putInt("sinaweibo", loginInfo.getSinaWeibo());
		editor.putInt("tencentweibo", loginInfo.getTencentWeibo());
		User user = loginInfo.getmUser();
		if (user != null) {
			editor.putString("uid", user.getmUserID());
			editor.putString("nickname", user.getmUserNickname());
			editor.putString("avatar", user.getmAvatar());
		}
		editor.commit();
	}

	private void saveTencentLoginInfo(Context mContext, LoginInfo loginInfo) {
		ConfigManager.saveLoginUser(loginInfo);
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				"logininfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The same clear-then-write rule as saveYohocnLoginInfo, so only the Tencent keys remain.
		editor.clear();
		editor.putString("logintype", loginInfo.getmLoginType());
		editor.putString("tencenttoken",
				loginInfo.getmTencentToken());
		editor.putString("tencentname", loginInfo.getmTencentName());
		editor.putString("tencentopenid",
				loginInfo.getmTencentOpenId());
		editor.putString("tencenttokenexpire",
				loginInfo.getmTencentTokenExpire());
		editor.putString("sessioncode", loginInfo.getmSessionCode());
		editor.putInt("sinaweibo", loginInfo.getSinaWeibo());
		editor.putInt("tencentweibo", loginInfo.getTencentWeibo());
		User user = loginInfo.getmUser();
		if (user != null) {
			editor.putString("uid", user.getmUserID());
			editor.putString("nickname", user.getmUserNickname());
			editor.putString("avatar", user.getmAvatar());
		}
		editor.commit();
	}

	public void logout(Context mContext) {
		// This runs before saveLoginUser(null) because clearLoginInfo reads the account from
		// ConfigManager.getLoginUser() before the in-memory user is replaced.
		clearLoginInfo(mContext);
		ConfigManager.saveLoginUser(null);
	}

	private void clearLoginInfo(Context mContext) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				"logininfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Only the account is written back, so getLastLoginAccount can still fill in the form. The
		// password and type are gone, so getLocalLoginInfo returns null and autoLogin does
		// nothing.
		editor.clear();
		LoginInfo loginInfo = ConfigManager.getLoginUser();
		if (loginInfo != null) {
			String account = loginInfo.getmAccount();
			if (!TextUtils.isEmpty(account))
				editor.putString("account", account);
		}
		editor.commit();
	}

	public String getLastLoginAccount(Context mContext) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				"logininfo", Context.MODE_PRIVATE);
		// Returns an empty string when no account was ever stored.
		return sharedPref.getString("account", "");
	}
}
