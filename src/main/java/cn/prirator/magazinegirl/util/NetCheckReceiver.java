/*
 * On any broadcast it receives, passes the context to ConnectionChangeReceiver.updateNetState so
 * the shared network state is refreshed.
 */
package cn.prirator.magazinegirl.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.prirator.magazinegirl.ConnectionChangeReceiver;

/**
 * 网络变化监听(动态注册)，更新网络状态全局变量
 */
public class NetCheckReceiver extends BroadcastReceiver {

	public NetCheckReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectionChangeReceiver.updateNetState(context);
	}
}
