/*
 * A settings screen whose window size and close control depend on the "from" extra. When it is
 * "main", the window is 60% of the usable height and 70% of the screen width, dims what lies
 * behind it and hides the back arrow. Otherwise it fills the area below the status bar and hides
 * the close button. Rows open sub-screens and pass the "main" marker along, and icons launch apps
 * through PublicFunction.openApp. The back arrow, close button, back key and a rightward swipe all
 * finish the screen with a slide-out animation.
 */
package cn.prirator.magazinegirl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.util.imageload.DiskLruCache;
import cn.prirator.magazinegirl.util.imageload.GoogleImageCache;
import cn.prirator.magazinegirl.util.imageload.GoogleUtils;

import java.util.Date;
import java.util.GregorianCalendar;

public class ZineSetActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton vImageBackBtn;
	private RelativeLayout vLayoutReaderFeedback,vLayoutAboutUs,vLayoutHelp,
	vLayoutClearCache,vLayoutBind,vLoginreLativelayout,vLayoutCheckNewVersion;
	private ImageView vImageViewYohoe,vImageViewYohobuy;
	private TextView vTextViewLogin;
	private ImageView imageSina,imageInstagram,adidasBtn;
	private Button closeBtn;
	private String from;
	
	/**
	 * Touch coordinates shared across separate dispatchTouchEvent calls: x1/y1 are set on
	 * ACTION_DOWN, and x2/y2 are updated on each move and on release.
	 */
	int x1 = 0;
	int x2 = 0;
	int y1 = 0;
	int y2 = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_zine_set);
		// vImageBackBtn and closeBtn are assigned only in findViews, so findViews must have run by
		// the time the branch below uses them. setContentView comes first so that findViewById can
		// resolve the layout's views.
		super.onCreate(savedInstanceState);	
		
		Intent intent = this.getIntent();
		if (intent != null){
			from = intent.getStringExtra("from");
		}
		// The usable height excludes the status bar. For example, with SCREEN_H 1280,
		// StatusBarHeight 50 and SCREEN_W 720, the "main" window is (int)(1230*0.6)=738 high and
		// (int)(720*0.7)=504 wide.
		int dialog_h = YohoZineApplication.SCREEN_H - YohoZineApplication.StatusBarHeight;
		int dialog_w = YohoZineApplication.SCREEN_W;
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		
		if ("main".equals(from)){
			lp.height = (int)(dialog_h * 0.6);
			lp.width = (int)(dialog_w * 0.7);
			lp.alpha = 1.0f;
			lp.dimAmount = 0.7f;
			vImageBackBtn.setVisibility(View.GONE);
		}else{
			lp.height = dialog_h;
			lp.width = dialog_w;
			lp.alpha = 1.0f;
			lp.dimAmount = 0.0f;
			closeBtn.setVisibility(View.GONE);		
		}
		// The changed attributes take effect only after being written back to the window.
		this.getWindow().setAttributes(lp);
		
	}

	@Override
	protected void findViews() {
		vImageBackBtn = (ImageButton) findViewById(R.id.set_back);
		vLayoutReaderFeedback = (RelativeLayout) findViewById(R.id.relativelayout_reader_feedback);
		vLayoutAboutUs = (RelativeLayout) findViewById(R.id.relativelayout_about_us);
		vImageViewYohoe = (ImageView) findViewById(R.id.image_yohoe_ico);
		vImageViewYohobuy = (ImageView) findViewById(R.id.image_yohobuy_ico);
		vLayoutHelp = (RelativeLayout) findViewById(R.id.relativelayout_help);
		vLayoutClearCache = (RelativeLayout) findViewById(R.id.relativelayout_clear_cache);
		vLayoutBind = (RelativeLayout) findViewById(R.id.synchronous_set);
		vLoginreLativelayout = (RelativeLayout) findViewById(R.id.relativelayout_click_login);
		vTextViewLogin = (TextView) findViewById(R.id.text_click_login);
		
		imageSina = (ImageView) findViewById(R.id.image_sina_ico);
		imageInstagram = (ImageView) findViewById(R.id.image_instagram_ico);
		closeBtn = (Button)findViewById(R.id.set_back2);
		
		adidasBtn = (ImageView)findViewById(R.id.image_adidas_ico);
		
		//判断是否是adidas时间
		 Date timeStart = new Date();
		    // GregorianCalendar months are zero-based. Each bound is midnight at the start of its
		    // day, so the end day itself is excluded after midnight.
		    GregorianCalendar gc1 = new GregorianCalendar(2013,8,15);
	        timeStart.setTime(gc1.getTimeInMillis());
	        
	        Date timeEnd = new Date();
	        GregorianCalendar gc2 = new GregorianCalendar(2013,8,22);
	        timeEnd.setTime(gc2.getTimeInMillis());
	        
	        Date now = new Date();
	        
	        // The icon shows only while the current time lies within the inclusive bounds and the
	        // device is not a pad. In every other case it is hidden.
	        if( (now.getTime()>=timeStart.getTime()) && (now.getTime()<=timeEnd.getTime()) && (!YohoEUtil.isAPadDevice(getApplicationContext())) ){
	        	adidasBtn.setVisibility(View.VISIBLE);
	        }else{
	        	adidasBtn.setVisibility(View.GONE);
	        }
	}

	@Override
	protected void setListeners() {
		vImageBackBtn.setOnClickListener(this);
		vLayoutReaderFeedback.setOnClickListener(this);
		vLayoutAboutUs.setOnClickListener(this);
		vImageViewYohoe.setOnClickListener(this);
		vImageViewYohobuy.setOnClickListener(this);
		vLayoutHelp.setOnClickListener(this);
		vLayoutClearCache.setOnClickListener(this);
		vLayoutBind.setOnClickListener(this);
		vLoginreLativelayout.setOnClickListener(this);
		
		imageSina.setOnClickListener(this);
		imageInstagram.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		adidasBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A fresh intent is built for every click, so the "from" extra is set only when this
		// screen was itself opened from "main".
		Intent intent = new Intent();
		if ("main".equals(from)){
			intent.putExtra("from", "main");
		}
		switch (id) {
		case R.id.set_back2:
			finish();
			overridePendingTransition(R.anim.zine_left_in,
					R.anim.zine_right_out);
			break;
		case R.id.set_back:
			finish();
			overridePendingTransition(R.anim.zine_left_in,
					R.anim.zine_right_out);
			break;
		case R.id.relativelayout_reader_feedback:
			intent.setClass(getApplicationContext(), ZineReaderFeedbackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		case R.id.relativelayout_about_us:
			intent.setClass(getApplicationContext(), AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		case R.id.image_yohoe_ico:
			// The integer argument selects which app openApp launches; the icons pass 1, 0 and 2.
			PublicFunction.openApp(this, 1);
			
			break;
		case R.id.image_yohobuy_ico:
			PublicFunction.openApp(this, 0);
			
			break;
		case R.id.image_adidas_ico:
			PublicFunction.openApp(this, 2);	
			break;
		case R.id.relativelayout_help:
			intent.setClass(getApplicationContext(), HelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		case R.id.synchronous_set:
			
			intent.setClass(getApplicationContext(), BindSynActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);

			break;
		case R.id.relativelayout_clear_cache:
			//清空缓存
			GoogleImageCache.ImageCacheParams cacheParams = new GoogleImageCache.ImageCacheParams(ConfigManager.IMAGE_CACHE_DIR);
			// The memory cache gets a tenth of the app's memory class, converted from megabytes to
			// bytes. A memory class of 64 gives 67108864/10 = 6710886 bytes after integer
			// division.
			cacheParams.memCacheSize = 1024 * 1024
					* GoogleUtils.getMemoryClass(getApplicationContext())
					/ 10;
			GoogleImageCache imageCache = GoogleImageCache
					.findOrCreateCache(getApplicationContext(),
							cacheParams);
			// Clearing the in-memory/disk image cache and then DiskLruCache's stored files both
			// happen before the toast, so the success message appears once both calls return.
			imageCache.clearCaches();
			DiskLruCache.clearAllCache(this);
			Toast.makeText(getApplicationContext(), R.string.delete_warn_success, Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.relativelayout_click_login:
			
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			
			break;
		case R.id.image_sina_ico:
			intent.setClass(getApplicationContext(), SinaAttentionActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		case R.id.image_instagram_ico:
			intent.setClass(getApplicationContext(), InstagramActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key is consumed here rather than passed to super, which makes it use the same
		// exit animation as the two back buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				this.overridePendingTransition(R.anim.zine_left_in,
						R.anim.zine_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
	
@Override
protected void onResume() {
	super.onResume();
	// This check runs on every resume, so the label updates when the user returns from
	// LoginActivity after logging in or out.
	if (ConfigManager.getLoginUser() != null) {
		vTextViewLogin.setText(R.string.quitlogin);

	} else {
		vTextViewLogin.setText(R.string.clicktologin);
	}

}

	@Override
	protected void init() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	 @Override
     public boolean dispatchTouchEvent(MotionEvent event) {	
     	switch(event.getAction())
         {
         	case MotionEvent.ACTION_DOWN:
         		// The press position is the reference point for the swipe and drag tests below.
         		x1 = (int)event.getX();
         		y1 = (int)event.getY();
             break;
         	
         	case MotionEvent.ACTION_UP:
         		x2 = (int)event.getX();
         		y2 = (int)event.getY();
         		// The swipe test compares horizontal and vertical travel. For a press at (100,200)
         		// released at (250,230), xx=150 and yy=30. Since 150-30=120 exceeds 60 and x grew,
         		// the screen closes.
         		int xx = Math.abs(x2-x1);
         		int yy = Math.abs(y2-y1);	
         		// a rightward horizontal swipe closes the screen
         		if (xx-yy>60 && x1<x2){
         			finish();
         			// Passing 0 as the enter animation means the screen underneath appears without
         			// an animation while this one slides out.
         			overridePendingTransition(0, R.anim.zine_right_out);
         			// Returning true here keeps the release from reaching child views, so no click
         			// fires under the finger at the end of a swipe.
         			return true;
         		}	
             // A release that is not a qualifying rightward swipe falls through to the normal
             // dispatch at the end of the method.
             break;         
           case MotionEvent.ACTION_MOVE:
         		x2 = (int)event.getX();
         		y2 = (int)event.getY();
         		int x = Math.abs(x2-x1);
         		int y = Math.abs(y2-y1);	
         		// A move that is more horizontal than vertical is consumed without reaching child
         		// views. Vertical or diagonal-leaning moves are dispatched normally.
         		if (x>y){
         			return true;
         		}
             break;
            default:
        	 	// Every other action, such as ACTION_CANCEL, goes straight to normal dispatch
        	 	// without touching the stored coordinates.
        	 	return super.dispatchTouchEvent(event);
    		
         }
     	return super.dispatchTouchEvent(event);
     }
}
