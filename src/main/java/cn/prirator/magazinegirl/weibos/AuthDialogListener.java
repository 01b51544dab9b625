/*
 * Receives the result of the Sina weibo authorization and reports it to one handler. A valid token
 * is saved through AccessTokenKeeper before message 2 is sent, so the receiver can already read
 * the stored binding. Cancel, SDK errors and an invalid token all go through onFailed and send
 * message 3. Both paths write a log event, and Toasts are shown unless the listener was made for
 * the attention page.
 */
package cn.prirator.magazinegirl.weibos;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.util.SystemLogUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

/**
 * 新浪微博授权回调：成功时保存 token，并向 handler 发 what=2（obj 为 Oauth2AccessToken，data 带 "uid"）；
 * 失败或取消时发 what=3。
 */
public class AuthDialogListener implements WeiboAuthListener {
	private Context mContext;
	private Handler mHandler;
	/**
	 * 关注官方账号页面使用：结果由页面自己提示，这里不弹 Toast
	 */
	private boolean mIsAttention;

	public AuthDialogListener(Context context, Handler handler) {
		this(context, handler, false);
	}

	public AuthDialogListener(Context context, Handler handler, boolean isAttention) {
		mContext = context;
		mHandler = handler;
		mIsAttention = isAttention;
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		String uid = values.getString("uid");
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expiresIn);
		// An expired or empty token from the bundle is handled as a failure, and nothing is
		// stored.
		if (!accessToken.isSessionValid()) {
			onFailed();
			return;
		}
		AccessTokenKeeper.setSinaBindStatus(mContext, accessToken.getToken(),
				String.valueOf(accessToken.getExpiresTime()));
		if (!mIsAttention) {
			Toast.makeText(mContext, R.string.tv_sina_Authorized_success, Toast.LENGTH_SHORT).show();
		}
		SystemLogUtils.writeLog(mContext, "authorized", new String[] { "sinaWeibo" });
		Message msg = mHandler.obtainMessage(2, accessToken);
		Bundle data = new Bundle();
		data.putString("uid", uid);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onCancel() {
		onFailed();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		onFailed();
	}

	private void onFailed() {
		if (!mIsAttention) {
			Toast.makeText(mContext, R.string.tv_sina_Authorized_failed, Toast.LENGTH_SHORT).show();
		}
		SystemLogUtils.writeLog(mContext, "authorizationFailed", new String[] { "sinaWeibo" });
		mHandler.sendEmptyMessage(3);
	}
}
