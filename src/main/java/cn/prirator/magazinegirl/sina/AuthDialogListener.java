/*
 * Adapts the Weibo SDK's auth callback to IOnComplete, pulling access_token, expires_in and uid
 * from the result Bundle.
 */
package cn.prirator.magazinegirl.sina;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

/**
 * 新浪微博登录授权回调：成功时把 token、有效期、uid 交给 IOnComplete；取消或出错时不做处理。
 */
public class AuthDialogListener implements WeiboAuthListener {
	public interface IOnComplete {
		void onComplete(String token, String expires_in, String uid);
	}

	private IOnComplete mOnComplete;

	public AuthDialogListener(IOnComplete onComplete) {
		mOnComplete = onComplete;
	}

	@Override
	public void onComplete(Bundle values) {
		// Bundle.getString returns null for a missing key, so the callback can receive null
		// values.
		mOnComplete.onComplete(values.getString("access_token"), values.getString("expires_in"),
				values.getString("uid"));
	}

	/**
	 * Cancel and error are both ignored, so IOnComplete hears only of success.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public void onWeiboException(WeiboException e) {
	}
}
