/*
 * Shows an about screen with the app's version name and code. It is sized either as a dimmed popup
 * or as a full-height page, depending on the "from" extra of the launching intent. The back button
 * and the back key both finish it with the same slide animation.
 */
package cn.prirator.magazinegirl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.yohoutils.Model.VersionBaseInfo;

import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity {
	private ImageButton backBtn;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity.onCreate immediately runs
		// findViews, init and setListeners, which may look up views.
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
		}

		int wh = YohoZineApplication.SCREEN_H - YohoZineApplication.StatusBarHeight;
		int ww = YohoZineApplication.SCREEN_W;
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// A "main" caller gets a popup of 60% of the usable height and 70% of the width, with a
		// 0.7 dim behind it; for example, 1800 by 1080 usable pixels give a window 1080 high by
		// 756 wide. Any other or missing value fills the usable screen with no dim.
		if ("main".equals(from)) {
			p.height = (int) (wh * 0.6);
			p.width = (int) (ww * 0.7);
			p.alpha = 1.0f;
			p.dimAmount = 0.7f;
		} else {
			p.height = wh;
			p.width = ww;
			p.alpha = 1.0f;
			p.dimAmount = 0.0f;
		}
		getWindow().setAttributes(p);	

		TextView tvVer = (TextView) findViewById(R.id.verinfo);
		VersionBaseInfo versionBaseInfo = PublicFunction
				.getAppVerInfo(AboutActivity.this);
		if (versionBaseInfo != null) {
			tvVer.setText("版本:" + versionBaseInfo.mVerName + "(Build:"
					+ versionBaseInfo.mVerCode + ")");
		} else {
			tvVer.setText("版本：1.0(Build:1)");
		}

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
				AboutActivity.this.overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
			}
		});
	}

	@Override
	protected void findViews() {
		
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void setListeners() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			this.finish();
			this.overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 友盟页面统计: BaseActivity reports the resume and pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
