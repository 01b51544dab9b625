/*
 * Base activity that reports each resume and pause of its page to Umeng analytics, so any subclass
 * gets page-session tracking by extending it.
 */
package cn.prirator.magazinegirl;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * FragmentActivity 基类：统计页面的 onResume/onPause
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
