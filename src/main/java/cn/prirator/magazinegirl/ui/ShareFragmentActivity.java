/*
 * Lets the user edit and post a share message for a magazine fragment or a wallpaper to one of two
 * Weibo services. onCreate reads the item and the target service from the Intent extras. init
 * fills the text box with a shortened caption plus a detail link and starts a background download
 * of the full photo to a local path. The share button runs share2weibo, which checks the network
 * and the text, then posts with a stored token or starts authorization first. The "sina" path
 * posts through StatusesAPI with this activity as its RequestListener, while the "tenxun" path
 * posts through WeiboAPI and reports back through shareHandler.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.model.WallPaperImage;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.NetWorkUtil;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.util.imageload.DiskLruCache;
import cn.prirator.magazinegirl.weibos.AccessTokenKeeper;
import cn.prirator.magazinegirl.weibos.AuthDialogListener;
import cn.prirator.magazinegirl.widget.AsyncImageView;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.BitmapHelper;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements RequestListener so that onComplete, onError and onIOException receive the result of
 * the StatusesAPI upload or update calls made in shareToSinaWeibo.
 */
public class ShareFragmentActivity extends Activity implements RequestListener {
	public static final String SHARE2SINA = "sinaWeibo";
	public static final String SHARE2TENCENT = "tencentWeibo";
	private ImageButton vBackBtn, shareBtn;
	private TextView mtTitleView;
	/**
	 * Stays empty when the Intent has no "title" extra, and in that case type stays null.
	 */
	private String title = "";
	/**
	 * type is "sina", "tenxun" or null; path is the local file the full photo is downloaded to;
	 * imageUrl is the thumbnail URL, which init later rewrites with formImageUrl.
	 */
	private String type, url, path, fid, imageUrl;
	private String sharePhotoUrl; // 分享带的图片
	private EditText vEditTextInput;
	private TextView vTextCharCount;
	private FragmentBaseInfo fragmentBaseInfo;
	private Intent intent;
	/**
	 * Set from the Intent or by downLoadImage on a worker thread; once true, init skips starting a
	 * new download.
	 */
	boolean isDownFinish = false;
	private WallPaperImage wallPaperImage;
	private AsyncImageView imageView;
	private final String YohoHttp = "http://www.ezine-host.example/ezine/v1/";
	private Weibo sinaWeibo;
	private SsoHandler mSsoHandler;

	private Dialog mDialog;

	/**
	 * Any message, whatever its what, shows the progress dialog; it is kept in mDialog so the
	 * result callbacks and onDestroy can dismiss it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mDialog = YohoZineApplication
					.showProgressDialog(ShareFragmentActivity.this);
		}
	};

	/**
	 * Message codes: 0 is a tenxun success (toast and close), 1 a tenxun failure, 2 a sina token
	 * ready to post with, and 3 a sina failure.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ShareFragmentActivity.this,
						R.string.tencent_send_sucess, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(ShareFragmentActivity.this,
						R.string.tencent_send_failed, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				// Case 2 needs msg.obj to be an Oauth2AccessToken; shareToSinaWeibo shows a login
				// toast if it is null.
				shareToSinaWeibo((Oauth2AccessToken) msg.obj);
				break;
			case 3:
				Toast.makeText(ShareFragmentActivity.this,
						R.string.sina_send_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// resumeTimers acts on the timers of every WebView in the process, not only this throwaway
		// instance.
		WebView web = new WebView(getApplicationContext());
		web.resumeTimers();

		intent = getIntent();
		if (intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
			// Only an exact match with the sinaweibo string resource selects "sina"; any other
			// title selects "tenxun".
			if (getResources().getString(R.string.sinaweibo).equals(title)) {
				type = "sina";
			} else {
				type = "tenxun";
			}
		}
		if (intent.hasExtra("fragmentBaseInfo")) {
			Object obj = intent.getSerializableExtra("fragmentBaseInfo");
			if (obj instanceof FragmentBaseInfo) {
				fragmentBaseInfo = (FragmentBaseInfo) obj;
				fid = fragmentBaseInfo.getFid();
				// Tablets get the pad-sized thumbnail.
				if (YohoEUtil.isAPadDevice(getApplicationContext())) {
					imageUrl = fragmentBaseInfo.getThumbforpad();
				} else {
					imageUrl = fragmentBaseInfo.getThumb();
				}
				sharePhotoUrl = fragmentBaseInfo.getPhoto();
				// This link is appended to the message text in init; if the extra is not a
				// FragmentBaseInfo, url stays null and init leaves the text box empty.
				url = YohoHttp + "content/getContentById/id/" + fid;
			}
			// Fragments are saved as <fid>.jpg in the share directory and wallpapers as <fid>.png
			// in the wallpaper download directory; downLoadImage and shareToSinaWeibo both use
			// this path.
			path = Const.ZINE_FRAGMENT_SHARE + fid + ".jpg";
		} else if (intent.hasExtra("wallpaper")) {// 添加分享壁纸
			Object obj = intent.getSerializableExtra("wallpaper");
			if (obj instanceof WallPaperImage) {
				wallPaperImage = (WallPaperImage) obj;
				fid = wallPaperImage.getId();
				imageUrl = wallPaperImage.getThumbImages();
				sharePhotoUrl = wallPaperImage.getSourceImages();
				url = YohoHttp + "content/getContentById?wallpaperId=" + fid;
			}
			path = Const.WALLPAPER_DOWNLOAD + fid + ".png";
		}
		// 添加是否下载图片
		if (intent.hasExtra("isDownFinish")) {
			isDownFinish = intent.getBooleanExtra("isDownFinish", false);
		}

		// The layout is set only after the extras are parsed, because init reads both the views
		// and the parsed fields.
		setContentView(R.layout.activity_share_fragment);
		sinaWeibo = Weibo.getInstance(ConfigManager.SINA_KEY,
				ConfigManager.SINA_REDIRECT_URL);
		findViews();
		init();
		setListeners();
	}

	protected void findViews() {
		mtTitleView = (TextView) findViewById(R.id.title);
		vBackBtn = (ImageButton) findViewById(R.id.back);
		vEditTextInput = (EditText) findViewById(R.id.edittext_input);
		vTextCharCount = (TextView) findViewById(R.id.text_char_count);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		imageView = (AsyncImageView) findViewById(R.id.image_text);
	}

	protected void init() {
		mtTitleView.setText(title);
		String textContent = "";
		if (intent.hasExtra("wallpaper")) {
			// The wallpaper prefix counts toward the 66-character limit below.
			textContent = "@ZineGirls ";
		}
		if (null != fragmentBaseInfo) {
			textContent += fragmentBaseInfo.getContent();
			// 如果文字超过66个字符，则取前65个字符，其余用...代替
			if (textContent.length() > 66) {
				textContent = textContent.substring(0, 65) + "...";
			}
		} else if (wallPaperImage != null) {
			textContent += wallPaperImage.getTitle();
			if (textContent.length() > 66) {
				textContent = textContent.substring(0, 65) + "...";
			}

		}
		if (null != url) {
			// The conversion runs on the caption, the details label and the link together.
			textContent = ToDBC(textContent
					+ getResources().getString(R.string.details) + url);

			vEditTextInput.setText(textContent);
			// Example: a 120-character text gives a count of 20; anything over 140 shows 0.
			int count = 140 - (textContent.length());
			if (count < 0) {
				count = 0;
			}
			vTextCharCount.setText(count + "");
		}
		vEditTextInput.setSelection(vEditTextInput.getText().length());
		// The rewritten URL is also the key that shareToSinaWeibo uses to find the cached
		// thumbnail file.
		imageUrl = formImageUrl(imageUrl, "2");
		imageView.setSource(imageUrl, R.drawable.background_yoho_boy, false);
		// 如果已经下载了大图，则不用再下载大图
		if (!isDownFinish) {
			// The need2share argument is not read by downLoadImage.
			new downLoadImage(false).execute();
		}
	}

	/**
	 * 将图片地址转换为指定尺寸（600x9999）的图片地址
	 */
	public static String formImageUrl(String strUrl, String width) {
		// The size is fixed, and the width argument only becomes the suffix after the second dash.
		int imgWidth = 600;
		int imgHeight = 9999;

		// Null or empty input yields "", which formImageUrl returns without changes.
		if (strUrl == null || "".equals(strUrl)) {
			return "";
		}

		// Only URLs on the ezine host are rewritten, excluding its User and Photo directories;
		// every other URL is returned unchanged.
		if (strUrl.contains("ezine-host.example")
				&& !strUrl.contains("http://www.ezine-host.example/User/")
				&& !strUrl.contains("http://www.ezine-host.example/Photo/")) {
			// Only the first "img01" is replaced, but every "img02" is replaced.
			strUrl = strUrl.replaceFirst("img01", "img03");
			strUrl = strUrl.replace("img02", "img04");

			String param = "-" + imgWidth + "x" + imgHeight + "-" + width;

			// The size segment must have exactly four digits on each side: "-1200x1200-3" becomes
			// "-600x9999-2" when width is "2".
			String regex = "-\\d{4}x\\d{4}-\\w+";
			Pattern p = Pattern.compile(regex);
			Matcher match = p.matcher(strUrl);
			if (match.find()) {
				strUrl = strUrl.replaceFirst(regex, param);

			} else {
				// With no size segment, the parameter goes before the last dot, so ".../b.jpg"
				// becomes ".../b-600x9999-2.jpg".
				StringBuilder sb = new StringBuilder(strUrl);
				sb.insert(sb.lastIndexOf("."), param);
				strUrl = sb.toString();
			}
			return strUrl;
		}
		return strUrl;
	}

	protected void setListeners() {
		vBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareFragmentActivity.this.finish();
				overridePendingTransition(R.anim.zine_left_in,
						R.anim.zine_right_out);
			}
		});

		vEditTextInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				// Example: 120 characters leaves 20; this listener does not clamp at zero the way
				// init does.
				vTextCharCount.setText((140 - len) + "");
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share2weibo();
			}
		});
	}

	/**
	 * 判断是否为有效的图片文件。
	 */
	public boolean isImageFile(String path) {
		// shareToSinaWeibo uses this check to choose which local file, if any, to upload.
		return BitmapHelper.verifyBitmap(path);
	}

	public void shareToSinaWeibo(final Oauth2AccessToken oauths) {
		if (oauths != null) {
			// Shows the progress dialog; onComplete, onError or onIOException dismisses it.
			handler.sendEmptyMessage(0);
			StatusesAPI weiobAPI = new StatusesAPI(oauths);
			File f = DiskLruCache
					.getDiskDir(ShareFragmentActivity.this.getApplicationContext());
			// The cache is looked up by the rewritten thumbnail URL set in init.
			DiskLruCache diskLruCache = DiskLruCache.openCache(
					ShareFragmentActivity.this.getApplicationContext(), f,
					2097152L);
			String diskPath = "";

			if (diskLruCache != null) {
				diskPath = diskLruCache.createFilePath(imageUrl);
			}

			// The full downloaded photo is preferred, then the cached thumbnail, and text only
			// when neither file is a valid image.
			if (isImageFile(path)) {
				weiobAPI.upload(vEditTextInput.getText().toString(), path,
						"90.0", "90.0", ShareFragmentActivity.this);
			} else if (isImageFile(diskPath)) {
				weiobAPI.upload(vEditTextInput.getText().toString(), diskPath,
						"90.0", "90.0", ShareFragmentActivity.this);
			} else {
				weiobAPI.update(vEditTextInput.getText().toString(), "90.0",
						"90.0", ShareFragmentActivity.this);
			}
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.weibosdk_please_login, Toast.LENGTH_SHORT).show();
		}
	}

	public void shareToTenxunWeibo(AccountModel account) {
		try {
			handler.sendEmptyMessage(0);
			String editContent = vEditTextInput.getText().toString();// 获得通过输入得到的分享内容
			WeiboAPI weiboapi = new WeiboAPI(account);
			// The photo is sent by its remote URL, so this path does not depend on the local
			// download.
			weiboapi.addPicUrl(getApplicationContext(), editContent, "json",
					90.0, 90.0, sharePhotoUrl, 0, 0, new HttpCallback() {
						@Override
						public void onResult(Object object) {
							ModelResult result = (ModelResult) object;
							// A null result counts as failure; any non-null ModelResult is treated
							// as success.
							if (result == null) {
								shareHandler.sendEmptyMessage(1);
							} else {
								shareHandler.sendEmptyMessage(0);
							}

						}
					}, null, 4);
		} catch (Exception e) {
			// Only logged; shareHandler gets no message in this case, so no toast appears.
			e.printStackTrace();
		}
	}

	protected boolean yohoIsNetworkAvailable() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				// Both isConnected and the CONNECTED state must hold; a missing
				// ConnectivityManager counts as offline.
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}

	public void share2weibo() {
		// Cookies are cleared before any authorization flow starts.
		CookieSyncManager.createInstance(ShareFragmentActivity.this);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		boolean isNetworkAvailable = yohoIsNetworkAvailable();
		if (!isNetworkAvailable) {
			Toast.makeText(ShareFragmentActivity.this,
					R.string.zine_network_error, Toast.LENGTH_SHORT).show();
		} else {// 有网络
			String editContent = vEditTextInput.getText().toString();// 获得通过输入得到的分享内容
			// A text of only spaces counts as empty; the share methods read the text field again
			// themselves.
			if (editContent == null || "".equals(editContent.trim())) {
				Toast.makeText(ShareFragmentActivity.this, "请输入内容",
						Toast.LENGTH_SHORT).show();
			} else {
				editContent = editContent.trim();
				if ("sina".equals(type)) {
					Oauth2AccessToken token = AccessTokenKeeper
							.getSinaBindStatus(getApplicationContext());
					// A missing or expired token starts single sign-on, and AuthDialogListener is
					// given shareHandler for the outcome.
					if (token == null || !token.isSessionValid()) {
						mSsoHandler = new SsoHandler(
								ShareFragmentActivity.this, sinaWeibo);
						mSsoHandler.authorize(new AuthDialogListener(this,
								shareHandler));
					} else {
						shareToSinaWeibo(token);
						// Posting with a valid token happens right away, with no authorization
						// step.
						return;
					}
				} else if ("tenxun".equals(type)) {
					String token = Util.getSharePersistent(
							getApplicationContext(), "ACCESS_TOKEN");
					if (token == null || "".equals(token)) {
						Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();

						// Long.valueOf throws NumberFormatException if the configured APP_KEY is
						// missing or not numeric.
						long appid = Long.valueOf(Util.getConfig().getProperty(
								"APP_KEY"));
						String appkey = Util.getConfig().getProperty(
								"APP_KEY_SEC");
						// auth only stores the token; the user has to tap share again to post.
						auth(appid, appkey);

					} else {
						// The stored ACCESS_TOKEN string is the only credential passed to the
						// account.
						AccountModel account = new AccountModel(token);
						shareToTenxunWeibo(account);
					}
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the Authorize activity from auth(). Only the bind
		// flag is set here, the token is not stored. Other codes go to the Sina SSO handler.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String token = extras.getString("accessToken");
					if (token != null) {
						AccessTokenKeeper.setTencentBindStatus(
								getApplicationContext(), true);
					}
				}
			}
		} else {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onComplete(String response) {
		// Switches to the UI thread before touching the dialog or showing a Toast.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// The activity closes only on a successful sina post; the error callbacks keep it
				// open so the user can retry.
				ShareFragmentActivity.this.finish();
				Toast.makeText(ShareFragmentActivity.this,
						R.string.sina_send_sucess, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from staying attached to a destroyed window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onError(WeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(ShareFragmentActivity.this,
						R.string.sina_send_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(ShareFragmentActivity.this,
						R.string.sina_send_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 全角转化为半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Example: char 12288 becomes 32, and a char from 65281 to 65374 is shifted down by
			// 65248, so 65313 becomes 65; other chars are kept.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Uses the same exit animation as the back button in setListeners.
			finish();
			overridePendingTransition(R.anim.zine_left_in,
					R.anim.zine_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Touch coordinates of the gesture start (x1, y1) and the latest point (x2, y2), kept across
	 * dispatchTouchEvent calls.
	 */
	int x1 = 0;
	int x2 = 0;
	int y1 = 0;
	int y2 = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// 按下事件
		case MotionEvent.ACTION_DOWN:
			x1 = (int) ev.getX();
			y1 = (int) ev.getY();
			// 滑动事件
		case MotionEvent.ACTION_MOVE:
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();

			int x = Math.abs(x2 - x1);
			int y = Math.abs(y2 - y1);
			// Mostly horizontal moves are consumed here and never reach the child views.
			if (x > y) { // 横向滑动时拦截事件
				return true;
			}

			break;
		// 抬起事件
		case MotionEvent.ACTION_UP:
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();
			x = Math.abs(x2 - x1);
			y = Math.abs(y2 - y1);
			// Example: down at (100,200) and up at (250,230) gives x=150 and y=30; 150 minus 30 is
			// more than 60 and the finger moved right, so the activity closes.
			if (x - y > 60 && x1 < x2) {
				ShareFragmentActivity.this.finish();
				overridePendingTransition(0, R.anim.zine_right_out);
				return true;
			}
			break;

		default:
			super.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 腾讯授权认证
	 */
	private void auth(long appid, String appkey) {
		// The application context is captured so the listener can save preferences.
		final Context context = this.getApplicationContext();
		AuthHelper.register(this, appid, appkey, new OnAuthListener() {

			@Override
			public void onWeiBoNotInstalled() {
				// Without the Weibo app, or with an unsupported version, authorization falls back
				// to the Authorize activity; request code 1 is what onActivityResult checks for.
				Intent i = new Intent(ShareFragmentActivity.this,
						Authorize.class);
				startActivityForResult(i, 1);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(ShareFragmentActivity.this,
						Authorize.class);
				startActivityForResult(i, 1);
			}

			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(ShareFragmentActivity.this,
						"result : " + result, 1000).show();
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				Toast.makeText(ShareFragmentActivity.this, "passed", 1000)
						.show();
				// share2weibo later reads ACCESS_TOKEN from these same preferences to decide
				// whether to post or to authorize.
				Util.saveSharePersistent(context, "ACCESS_TOKEN",
						token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID",
						Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(
						context,
						"AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l)); // expires_in为相对时间，需要换算为绝对时间存储
				AccessTokenKeeper.setTencentBindStatus(
						getApplicationContext(), true);

			}

		});
		// Register has to come before this call, so that auth reports its result to the listener
		// above.
		AuthHelper.auth(this, "");
	}

	/**
	 * Downloads the full share photo to path on a worker thread and records success in
	 * isDownFinish.
	 */
	class downLoadImage extends AsyncTask<Void, Void, Void> {
		public downLoadImage(boolean need2share) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Checked again on the worker thread, so a download that already finished is not
			// repeated.
			if (!isDownFinish) {
				// The returned flag decides whether shareToSinaWeibo can upload the file at path.
				isDownFinish = NetWorkUtil.donwLoadFile(sharePhotoUrl, path);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}
}
