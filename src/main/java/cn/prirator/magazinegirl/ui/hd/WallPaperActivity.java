/*
 * Hosts one WallPaperFragment inside wp_content_layout and picks the header for the device class.
 * On phones the mobile title bar replaces the tablet one, the three divider images are hidden and
 * the back button closes the activity; on pads the layout's own visibilities are kept. After the
 * fragment is committed, the content container gets equal side margins scaled from the screen
 * width.
 */
package cn.prirator.magazinegirl.ui.hd;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.prirator.magazinegirl.BaseFragmentActivity;
import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.util.YohoEUtil;

public class WallPaperActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallpaper);
		super.onCreate(savedInstanceState);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		WallPaperFragment wpFragment = new WallPaperFragment();
		// The fragment is only queued here and is attached when the transaction is committed
		// below, after the header views are set up.
		fragmentTransaction.add(R.id.wp_content_layout, wpFragment);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.wp_activity_title_mobile);
		LinearLayout ll = (LinearLayout) findViewById(R.id.wp_activity_title);

		if (!YohoEUtil.isAPadDevice(this)) {
			rl.setVisibility(View.VISIBLE);
			ll.setVisibility(LinearLayout.GONE);

			ImageView line01 = (ImageView) findViewById(R.id.line01);
			ImageView line02 = (ImageView) findViewById(R.id.line02);
			ImageView line03 = (ImageView) findViewById(R.id.line03);
			line01.setVisibility(View.GONE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			ImageButton back = (ImageButton) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		fragmentTransaction.commit();

		// initView
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.wp_content_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// Scales a 22-pixel margin from a 1280-wide reference: 1280 gives 22 and 1920 gives 33,
		// with integer division truncating.
		int w = YohoZineApplication.SCREEN_W * 22 / 1280;
		lp.leftMargin = w;
		lp.rightMargin = w;
		contentLayout.setLayoutParams(lp);
	}
}
