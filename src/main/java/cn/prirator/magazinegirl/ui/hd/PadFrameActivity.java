/*
 * Splits the screen into a feature pane and a news pane, sizes both from the real screen width,
 * and passes the sizes, mIsLike and type to a FeatureFragment and a NewsFragment as their
 * arguments.
 */
package cn.prirator.magazinegirl.ui.hd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.prirator.magazinegirl.BaseFragmentActivity;
import cn.prirator.magazinegirl.R;
import cn.yohoutils.SystemUtil;

public class PadFrameActivity extends BaseFragmentActivity {

	private int SCREEN_H = 0;
    private int SCREEN_W = 0;
    
	private RelativeLayout vFeature;
	private RelativeLayout vNews;
	
	private int width = 0;
	private int hight = 0;
	private int NWidth = 0;
	private int NHight = 0;
	/**
	 * Both values come from the starting Intent and are passed on unchanged to both fragments.
	 */
	private String mIsLike = "0";  //0为普通咨询型，1位喜欢型
	private String type = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pad_frame);
		
		DisplayMetrics dm = new DisplayMetrics();  
    	WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);  
        SCREEN_W = dm.widthPixels;
        SCREEN_H = dm.heightPixels;
        Intent intent = getIntent();
        mIsLike = intent.getStringExtra("mIsLike");
        type = intent.getStringExtra("type");
		findViews();
		setListeners();
		// Recreated with saved state, the fragment manager has put both fragments back already.
		if (savedInstanceState == null) {
			init();
		}
	}
	
	protected void findViews() {
		vFeature = (RelativeLayout)findViewById(R.id.feature);
		vNews = (RelativeLayout)findViewById(R.id.news);
		
		android.widget.RelativeLayout.LayoutParams newsLp = (android.widget.RelativeLayout.LayoutParams)
				vNews.getLayoutParams();
		// The news pane takes about 55/128 of the width left after 30dp; if dip2px returns dp
		// values unchanged, a 1280-pixel screen gives 1250 * 55 / 128 = 537 in integer division.
		newsLp.width = ((SCREEN_W - SystemUtil.dip2px(getApplicationContext(),30)) * SystemUtil.dip2px(getApplicationContext(),55)
				/SystemUtil.dip2px(getApplicationContext(),128));
		
		width = newsLp.width;
		// News images use half the pane width, 268 in that example.
		hight = width / 2;
		vNews.setLayoutParams(newsLp);
		
		android.widget.RelativeLayout.LayoutParams featureLp = (android.widget.RelativeLayout.LayoutParams)
				vFeature.getLayoutParams();
		featureLp.width = SCREEN_W - SystemUtil.dip2px(getApplicationContext(),30) - newsLp.width;
		 NWidth = SCREEN_W - SystemUtil.dip2px(getApplicationContext(),30) - width;
		 // The feature pane gets the remaining width, 713 in the example, and its image height
		 // keeps a 44:73 ratio, 713 * 44 / 73 = 429.
		 NHight = NWidth*SystemUtil.dip2px(getApplicationContext(),44)/SystemUtil.dip2px(getApplicationContext(),73);
		vFeature.setLayoutParams(featureLp);
	}

	protected void setListeners() {
		
	}
	
	protected void init(){
		FeatureFragment featureFragment = new FeatureFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("NWidth", NWidth);
		bundle.putInt("NHight", NHight);
		bundle.putString("mIsLike", mIsLike);
		bundle.putString("type", type);
		featureFragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction().add(R.id.feature, featureFragment).commit();
		NewsFragment newsFragment = new NewsFragment();
		// The news keys are added to the same Bundle the feature fragment already holds, so both
		// fragments receive every key.
		bundle.putInt("width", width);
		bundle.putInt("hight", hight);
		bundle.putString("mIsLike", mIsLike);
		bundle.putString("type", type);
		newsFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.news, newsFragment).commit();
	}
	


}
