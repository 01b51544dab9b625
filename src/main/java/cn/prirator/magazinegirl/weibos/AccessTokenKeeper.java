/*
 * Stores the weibo binding state in one private preferences file: the Sina token with its expiry,
 * a Tencent bound flag, and the two send switches. getSinaBindStatus rebuilds an Oauth2AccessToken
 * from the stored pair. setSinaBindStatus with an empty token removes both keys, so the next read
 * reports unbound.
 */
package cn.prirator.magazinegirl.weibos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存微博绑定状态：新浪的 token（null 表示未绑定）、腾讯是否已授权，以及分享页两边的发送开关。
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_bind_status";
	private static final String SINA_TOKEN = "sina_token";
	private static final String SINA_EXPIRES_TIME = "sina_expires_time";
	private static final String SINA_SEND = "sina_send";
	private static final String TENCENT_BIND = "tencent_bind";
	private static final String TENCENT_SEND = "tencent_send";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 新浪绑定的 token，未绑定时返回 null
	 */
	public static Oauth2AccessToken getSinaBindStatus(Context context) {
		SharedPreferences pref = getPreferences(context);
		String token = pref.getString(SINA_TOKEN, null);
		// Empty and missing tokens both count as not bound.
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(token);
		// A token saved without an expiry reads back with expiry 0.
		accessToken.setExpiresTime(pref.getLong(SINA_EXPIRES_TIME, 0));
		return accessToken;
	}

	/**
	 * 保存新浪 token 及其过期时间（毫秒）；token 为 null 时解除绑定
	 */
	public static void setSinaBindStatus(Context context, String token, String expiresTime) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Both keys are removed together, so a stale expiry never outlives its token.
		if (TextUtils.isEmpty(token)) {
			editor.remove(SINA_TOKEN);
			editor.remove(SINA_EXPIRES_TIME);
		} else {
			editor.putString(SINA_TOKEN, token);
			// expiresTime must be a decimal number string, otherwise parseLong throws
			// NumberFormatException. Null stores 0.
			editor.putLong(SINA_EXPIRES_TIME, expiresTime == null ? 0 : Long.parseLong(expiresTime));
		}
		editor.commit();
	}

	public static boolean getTencentBindStatus(Context context) {
		// All flags default to false when never written.
		return getPreferences(context).getBoolean(TENCENT_BIND, false);
	}

	public static void setTencentBindStatus(Context context, boolean status) {
		getPreferences(context).edit().putBoolean(TENCENT_BIND, status).commit();
	}

	public static boolean getSinaSendStatus(Context context) {
		return getPreferences(context).getBoolean(SINA_SEND, false);
	}

	public static void setSinaSendStatus(Context context, boolean status) {
		getPreferences(context).edit().putBoolean(SINA_SEND, status).commit();
	}

	public static boolean getTencentSendStatus(Context context) {
		return getPreferences(context).getBoolean(TENCENT_SEND, false);
	}

	public static void setTencentSendStatus(Context context, boolean status) {
		getPreferences(context).edit().putBoolean(TENCENT_SEND, status).commit();
	}
}
