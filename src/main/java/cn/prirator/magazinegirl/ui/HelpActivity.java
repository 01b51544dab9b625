/*
 * Shows a help page, sized as a dimmed popup when launched with "from" equal to "main" and as a
 * full-size page otherwise. The activity acts as its own click listener and handles only the back
 * button. That button and the back key both finish with the same slide-out animation.
 */
package cn.prirator.magazinegirl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton vBack;
    private String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because BaseActivity.onCreate calls findViews, which looks up
		// help_back, and then setListeners, which attaches to it.
		setContentView(R.layout.activity_help);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
		}
		
		int wh = YohoZineApplication.SCREEN_H - YohoZineApplication.StatusBarHeight;
		int ww = YohoZineApplication.SCREEN_W;
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, 1800 by 1080 usable pixels yield a popup 1080 high by 756 wide.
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
	}
	
	@Override
	protected void findViews() {
	    vBack = (ImageButton)this.findViewById(R.id.help_back);		
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than help_back are ignored.
		switch (v.getId()) {
			case R.id.help_back:
				this.finish();
				this.overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
				break;
			default:
				break;
		}	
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
}
