/*
 * Runs on each connectivity broadcast and refreshes the shared ConfigManager.NetState. When the
 * network is usable, it resends the likes and comments that were cached while offline. The resend
 * happens on a new background thread.
 */
package cn.prirator.magazinegirl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.prirator.magazinegirl.util.CacheUtils;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.PublicFunction;

/**
 * 网络变化监听(清单注册 android.net.conn.CONNECTIVITY_CHANGE)
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public enum NETWORK_STATE {
		NETWORK_NULL, NETWORK_ENABLE
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		updateNetState(context);
		// 网络恢复时补发离线时缓存的喜欢和评论
		if (ConfigManager.NetState == NETWORK_STATE.NETWORK_ENABLE) {
			// The resend does network work, so it runs off the thread that delivers broadcasts;
			// likes are sent before comments.
			new Thread(new Runnable() {
				@Override
				public void run() {
					CacheUtils.sendLikeCache();
					CacheUtils.sendCommentCache();
				}
			}).start();
		}
	}

	/**
	 * 更新ConfigManager.isNetAvailable、NET_TYPE和NetState
	 */
	public static void updateNetState(Context context) {
		ConfigManager.NetState = PublicFunction.isNetworkAvailable(context) ? NETWORK_STATE.NETWORK_ENABLE
				: NETWORK_STATE.NETWORK_NULL;
	}
}
