/*
 * Launch screen that pans a wide background image across the screen for seven seconds, then opens
 * MainFrameActivity on tablets or SecondPageActivity otherwise. Tapping the image, the middle area
 * or the next arrow skips straight to that screen. When the network is reported available, it also
 * fetches second-page data in the background, saves it to a file, and starts an automatic login.
 * findView must run before init, because runAnimation uses the pan distance that findView
 * computes.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.LoginManager;
import cn.prirator.magazinegirl.model.PageTwoInfo;
import cn.prirator.magazinegirl.request.GetPageTwoInfoRequest;
import cn.prirator.magazinegirl.ui.hd.MainFrameActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.NetWorkUtil;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SerializeUtil;
import cn.prirator.magazinegirl.util.YohoEUtil;

/**
 * 启动页面
 *
 */
public class YohoZineStartActivity extends Activity implements View.OnClickListener {

	private RelativeLayout vMiddle;
	private ImageView vNext;
	private ImageView vRunImage;
	private Bitmap bitmap;
	/**
	 * Extra image width beyond the screen, as a fraction of the screen width. It stays 0 until
	 * findView sets it, and a value of 0 means no pan.
	 */
	float bili = 0;
	/**
	 * Set false in init and true once GetSecondDataAsyncTask has finished.
	 */
	private boolean status;
	private TranslateAnimation right;
	private TranslateAnimation left;
	/**
	 * Written from the background task; stays null until a fetch returns data.
	 */
	public PageTwoInfo pageInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yohozine_start);
		findView();
		init();
		setListener();
	}

	/**
	 * findviewbyid
	 */

	public void findView() {
		vRunImage = (ImageView) findViewById(R.id.pageone_background);
		vMiddle = (RelativeLayout) findViewById(R.id.pageone_middle);
		vNext = (ImageView) findViewById(R.id.pageone_next);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_homebg);
		int height = YohoZineApplication.SCREEN_H;
		int width = YohoZineApplication.SCREEN_W;
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		// This is the width the image needs to keep its aspect ratio at full screen height, using
		// integer division. For example, a 1000x800 bitmap on a 480x800 screen gives 800*1000/800
		// = 1000 px, so bili = (1000-480)/480 ≈ 1.083.
		int widthLength = (height * w / h);
		bili = (float) (widthLength - width) / (float) width;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				widthLength, height);
		vRunImage.setLayoutParams(params);
	}

	/**
	 * 进入时的基本操作
	 */

	public void init() {
		status = false;
		runAnimation();
		// When the flag says offline, isNetworkAvailable is called to recheck. The flag is read
		// again right after, before choosing between the background tasks and the error toast.
		if (!ConfigManager.isNetAvailable) {
			PublicFunction.isNetworkAvailable(getApplicationContext());
		}

		if (ConfigManager.isNetAvailable) {// 判断网络可用
			GetSecondDataAsyncTask task = new GetSecondDataAsyncTask();
			task.execute();
			AutoLoginTask autoLoginTask = new AutoLoginTask();
			autoLoginTask.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.zine_network_error, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * 设置响应事件
     */

	public void setListener() {
		vRunImage.setOnClickListener(this);
		vMiddle.setOnClickListener(this);
		vNext.setOnClickListener(this);
	}

    /**
     * 动画
     */
	public void runAnimation() {
		// Moves the image left by bili times the parent width, with no vertical motion. With a
		// screen-wide parent, the example above shifts it about 520 px, which puts the image's
		// right edge at the screen's right edge. setFillAfter keeps it there when the pan ends.
		right = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, bili * (-1.0f),
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		right.setDuration(7000);
		right.setFillAfter(true);
		vRunImage.startAnimation(right);

		right.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the pan ends, it navigates the same way as a tap, with the same slide
				// transition.
				boolean isPad = YohoEUtil.isAPadDevice(YohoZineStartActivity.this);
				Intent intent = new Intent();
				if(isPad){
					intent.setClass(getApplicationContext(), MainFrameActivity.class);
				}else{
					intent.setClass(getApplicationContext(), SecondPageActivity.class);
				}
				startActivity(intent);
				YohoZineStartActivity.this.overridePendingTransition(
						R.anim.zine_right_in, R.anim.zine_left_out);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// All three views share one branch. Any other id does nothing.
		switch (v.getId()) {
		case R.id.pageone_background:
		case R.id.pageone_middle:
		case R.id.pageone_next: {
			boolean isPad = YohoEUtil.isAPadDevice(this);
			Intent intent = new Intent();
			if(isPad){
				intent.setClass(getApplicationContext(), MainFrameActivity.class);
			}else{
				intent.setClass(getApplicationContext(), SecondPageActivity.class);
			}
			startActivity(intent);
			finish();
			this.overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 开启线程进行网络操作
	 *
	 */

	class GetSecondDataAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			GetPageTwoInfoRequest request = new GetPageTwoInfoRequest();
			NetWorkUtil client = new NetWorkUtil();
			// The request is posted to Const.BASE_URL, and the result is read back from the
			// request object. Only a non-null result is written to Const.ZINEFRISTPAGEINFO, so
			// nothing is written when no data comes back.
			client.httpPost(request, Const.BASE_URL);
			pageInfo = request.getPageTwoInfo();
			if (pageInfo != null) {
				SerializeUtil.SerializeToFile(pageInfo, Const.ZINEFRISTPAGEINFO);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so status is only changed from there.
			status = true;
		}
	}

	/**
	 * Runs autoLogin off the main thread with the application context rather than the activity.
	 */
	class AutoLoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			LoginManager loginManager = LoginManager.getInstance();
			loginManager.autoLogin(getApplicationContext());
			return null;
		}
	}

}
