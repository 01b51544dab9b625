/*
 * A share screen that lets the user edit a message and post it to Sina Weibo and/or Tencent Weibo.
 * The message, thumbnail path and link arrive as intent extras. Per-network "send" flags stored
 * through AccessTokenKeeper decide which networks receive it, and the two icon buttons toggle
 * those flags or start authorization first. Publishing shows one shared progress dialog and then
 * starts both senders. Sina replies come back through this activity's RequestListener methods and
 * Tencent replies through ShareQQTask's callback into ShareQQ; each dismisses the dialog on the UI
 * thread, and whichever success arrives first finishes the activity.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.ZineStaticVariable;
import cn.prirator.magazinegirl.weibos.AccessTokenKeeper;
import cn.prirator.magazinegirl.weibos.AuthDialogListener;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing RequestListener lets StatusesAPI report Sina results straight to onComplete,
 * onError and onIOException below.
 */
public class ShareActivity extends Activity implements RequestListener {
	/**
	 * Both tags are written to the usage log; when both networks are chosen they are joined as
	 * "tencentWeibo,sinaWeibo".
	 */
	public static final String SHARE2SINA = "sinaWeibo";
	public static final String SHARE2TENCENT = "tencentWeibo";
	private ImageButton backBtn;
	private ImageButton publishBtn;
	private EditText publishContentEditText;
	private ImageButton qqBtn;
	private ImageButton sinaBtn;
	/**
	 * Starts as the "share" extra, is replaced by the trimmed edit-box text on publish, and is
	 * then read by both senders.
	 */
	private String mEditContent;
	/**
	 * When non-empty, both senders attach the picture at this path instead of posting plain text.
	 */
	private String mPicPath;
	/**
	 * A non-empty value is appended to the prefilled text, and a non-null value switches which
	 * reader's page position is logged.
	 */
	private String mUrl;
	/**
	 * Handed to AuthDialogListener so the Sina authorization result can reach the UI; created in
	 * init.
	 */
	private Handler mShareHandler;
	/**
	 * A new dialog is built on each publish and dismissed by whichever send callback runs first.
	 */
	private ProgressDialog dialog;
	private TextView text_charnum;
	/**
	 * Kept as a field so onActivityResult can forward results that are not Tencent's request code
	 * 1.
	 */
	private SsoHandler mSsoHandler;
	private ImageView zineCover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before setListener and init because both dereference the view fields
		// it fills.
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_share);
		findView();
		setListener();
		init();
	}

	private void findView() {
		backBtn = (ImageButton) findViewById(R.id.backBtn); // 返回
		qqBtn = (ImageButton) findViewById(R.id.qqbtn); // 腾讯
		sinaBtn = (ImageButton) findViewById(R.id.sinabtn); // 新浪微博
		publishBtn = (ImageButton) findViewById(R.id.publish); // 分享
		zineCover = (ImageView) findViewById(R.id.zineView);

		text_charnum = (TextView) findViewById(R.id.text_charnum);
		publishContentEditText = (EditText) findViewById(R.id.shareEditTextView);
	}

	private void init() {
		Intent intent = getIntent();
		mEditContent = intent.getStringExtra("share");
		mPicPath = intent.getStringExtra("thumbPath");
		mUrl = intent.getStringExtra("shareUrl");
		boolean sinaBind = AccessTokenKeeper.getSinaSendStatus(getApplicationContext());
		setSinaIcon(sinaBind);
		boolean qqBind = AccessTokenKeeper.getTencentSendStatus(getApplicationContext());
		setQQIcon(qqBind);
		if (mPicPath != null) {
			File file = new File(mPicPath);
			// A missing file, a null decode or an OutOfMemoryError all leave the layout's default
			// cover in place.
			if (file.exists()) {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(mPicPath);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				if (bitmap != null)
					zineCover.setImageBitmap(bitmap);
			}
		}

		if (mEditContent != null) {
			// Example: content "X" and url "U" yield the formatted string for "X", then "U", then
			// a space; an empty url keeps just "X".
			if (mUrl != null && !mUrl.equals("")) {
				String shareString = getString(R.string.zine_share_yoho_message, mEditContent);
				publishContentEditText.setText(shareString + mUrl + " ");
			} else {
				publishContentEditText.setText(mEditContent);
			}
			// 打开光标
			publishContentEditText.setFocusable(true);
			publishContentEditText.setFocusableInTouchMode(true);
			publishContentEditText.requestFocus();
			// The 800 ms timer shows the soft keyboard from the timer's thread, after focus has
			// been requested above.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) publishContentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(publishContentEditText, 0);
				}
			}, 800);
		}

		mShareHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// A message with what == 2 turns Sina sending on and lights its icon; every other
				// code is ignored.
				case 2:
					AccessTokenKeeper.setSinaSendStatus(getApplicationContext(), true);
					setSinaIcon(true);
					break;
				default:
					break;
				}
			}
		};
	}

	private void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		publishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ConfigManager.isNetAvailable is checked first, so nothing is read or sent while
				// it is false.
				if (!ConfigManager.isNetAvailable) {
					Toast.makeText(ShareActivity.this, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				mEditContent = publishContentEditText.getText().toString();
				// Text that is only whitespace is rejected, and the trimmed text is what both
				// networks receive.
				if (mEditContent == null || "".equals(mEditContent.trim())) {
					Toast.makeText(ShareActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				mEditContent = mEditContent.trim();
				boolean sinaSend = AccessTokenKeeper.getSinaSendStatus(getApplicationContext());
				boolean qqSend = AccessTokenKeeper.getTencentSendStatus(getApplicationContext());
				// At least one network must be selected; otherwise no dialog is shown and nothing
				// is sent.
				if (!sinaSend && !qqSend) {
					Toast.makeText(getApplicationContext(), "请选择绑定微博", Toast.LENGTH_SHORT).show();
					return;
				}

				dialog = new ProgressDialog(ShareActivity.this);
				dialog.setCancelable(true);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("发送中...");
				dialog.show();
				String shareTo = "";

				if (qqSend) {
					shareTo += SHARE2TENCENT;
					// Tencent is started first; sendWeiboToQQ only launches its task when the
					// Tencent bind flag is set.
					sendWeiboToQQ();
				}

				if (sinaSend) {
					if (shareTo.length() > 0)
						shareTo += ",";
					shareTo += SHARE2SINA;
					sendWeiboToSina();
				}
				// only the H5 reader (ZineHActivity) hands on a chapter link
				SystemLogUtils.writeLog(ShareActivity.this, "sharing", new String[] { ZineStaticVariable.mMagazineID, ZineStaticVariable.mCurSectionIndex + "",
						(mUrl != null ? ZineHActivity.mCurPagePos : ZineActivity.mCurPagePos) + "", shareTo });
			}
		});
		publishContentEditText.addTextChangedListener(new TextWatcher() {
			// Both this and beforeTextChanged enable publishing only for non-empty text; this one
			// sees the new text, the other sees the old.
			public void onTextChanged(CharSequence s, int start, int before, int count) {// 当内容改变调用
				if (s != null && s.length() > 0) {
					publishBtn.setEnabled(true);
				} else {
					publishBtn.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s != null && s.length() > 0) {
					publishBtn.setEnabled(true);
				} else {
					publishBtn.setEnabled(false);
				}
			}

			public void afterTextChanged(Editable s) {// 文本框改变后调用
				int len = s.length();
				// The counter shows how many of 140 characters remain and goes negative past that,
				// e.g. 150 characters shows "-10".
				text_charnum.setText(String.valueOf(140 - len));
			}
		});

		qqBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				boolean sendStatus = AccessTokenKeeper.getTencentSendStatus(getApplicationContext());
				boolean oAuth = AccessTokenKeeper.getTencentBindStatus(getApplicationContext());
				// Three cases: selected becomes deselected; never authorized starts authorization
				// if the network is up; authorized but deselected becomes selected again.
				if (sendStatus) {
					AccessTokenKeeper.setTencentSendStatus(getApplicationContext(), false);
					setQQIcon(false);
				} else if (!oAuth) {
					if (!ConfigManager.isNetAvailable) {
						Toast.makeText(getApplicationContext(), R.string.zine_network_error, Toast.LENGTH_SHORT).show();
					} else {
						tencentAuthorization();
						SystemLogUtils.writeLog(ShareActivity.this, "startAuthorization", new String[] { SHARE2TENCENT });
					}
				} else if (!sendStatus) {
					AccessTokenKeeper.setTencentSendStatus(getApplicationContext(), true);
					setQQIcon(true);
				}
			}
		});

		sinaBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				boolean sendStatus = AccessTokenKeeper.getSinaSendStatus(getApplicationContext());
				// A null token means Sina was never authorized, which sends the click into the SSO
				// branch.
				Oauth2AccessToken sinaToken = AccessTokenKeeper.getSinaBindStatus(getApplicationContext());
				if (sendStatus) {
					AccessTokenKeeper.setSinaSendStatus(getApplicationContext(), false);
					setSinaIcon(false);
				} else if (sinaToken == null) {
					if (!ConfigManager.isNetAvailable) {
						Toast.makeText(getApplicationContext(), R.string.zine_network_error, Toast.LENGTH_SHORT).show();
					} else {
						Weibo weibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://app.example/");
						// The SsoHandler is stored so onActivityResult can hand it the result of
						// the SSO flow.
						mSsoHandler = new SsoHandler(ShareActivity.this, weibo);
						mSsoHandler.authorize(new AuthDialogListener(ShareActivity.this, mShareHandler));
						SystemLogUtils.writeLog(ShareActivity.this, "startAuthorization", new String[] { SHARE2SINA });
					}
				} else if (sinaToken != null && !sendStatus) {
					AccessTokenKeeper.setSinaSendStatus(getApplicationContext(), true);
					setSinaIcon(true);
				}
			}
		});
	}

	public void sendWeiboToSina() {
		boolean sendStatus = AccessTokenKeeper.getSinaSendStatus(getApplicationContext());

		// The send flag is read again here even though the publish handler already checked it.
		if (!sendStatus) {
			return;
		}
		Oauth2AccessToken accessToken = null;
		accessToken = AccessTokenKeeper.getSinaBindStatus(getApplicationContext());
		if (accessToken != null) {
			StatusesAPI api = new StatusesAPI(accessToken);
			if (!TextUtils.isEmpty(mPicPath)) {
				// The fixed "90.0" values fill both position arguments; upload carries the
				// picture, while update posts text only.
				api.upload(mEditContent, mPicPath, "90.0", "90.0", this);
			} else {
				api.update(mEditContent, "90.0", "90.0", this);
			}
		} else {
			Toast.makeText(this, R.string.weibosdk_please_login, Toast.LENGTH_SHORT).show();
		}
	}

	public void sendWeiboToQQ() {
		boolean oAuth = AccessTokenKeeper.getTencentBindStatus(getApplicationContext());

		if (oAuth) {
			// Runs the network call off the UI thread; the outcome reaches the user through
			// ShareQQ, not onPostExecute.
			new ShareQQTask().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Request code 1 is the Tencent Authorize screen started in auth; it counts as success
		// only with a non-null "accessToken" extra, which sets both Tencent flags.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String accessToken = extras.getString("accessToken");
					if (accessToken != null) {
						AccessTokenKeeper.setTencentBindStatus(getApplicationContext(), true);
						AccessTokenKeeper.setTencentSendStatus(getApplicationContext(), true);
						setQQIcon(true);
						SystemLogUtils.writeLog(ShareActivity.this, "authorized", new String[] { SHARE2TENCENT });
					}
				}
			}
		} else if (mSsoHandler != null) {
			// Any other request code is treated as the Sina SSO reply, but only once a Sina
			// authorization has been started.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
	}

	public void setSinaIcon(boolean selected) {
		if (selected) {
			// A fresh bitmap is decoded from resources on every call, selected or grey.
			sinaBtn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.magazine_set_bingding_xinlang_ico));
		} else {
			sinaBtn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.magzine_pages_forward_xinlang_gary_ico));
		}
	}

	public void setQQIcon(boolean selected) {
		if (selected) {
			qqBtn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.magazine_set_bingding_tengxun_ico));
		} else {
			qqBtn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.magzine_pages_forward_tengxun_gary_ico));
		}
	}

	/**
	 * Builds a WeiboAPI from the ACCESS_TOKEN that onAuthPassed persisted, then posts with a
	 * picture when mPicPath is non-empty, or as text otherwise.
	 */
	public class ShareQQTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			String token = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
			AccountModel account = new AccountModel(token);
			WeiboAPI weiboAPI = new WeiboAPI(account);
			if (mPicPath != null && !mPicPath.equals("")) {
				Bitmap pic = BitmapFactory.decodeFile(mPicPath);
				weiboAPI.addPic(getApplicationContext(), mEditContent, "json", 90.0, 90.0, pic, 0, 0, new HttpCallback() {
					@Override
					public void onResult(Object object) {
						// A non-null ModelResult counts as success (0) and null as failure (-1);
						// either value is passed to ShareQQ.
						ModelResult result = (ModelResult) object;
						if (result == null) {
							okNum = -1;
						} else {
							okNum = 0;
						}
						ShareQQ(okNum);
					}
				}, null, 4);
			} else {
				weiboAPI.addWeibo(getApplicationContext(), mEditContent, "json", 90.0, 90.0, 0, 0, new HttpCallback() {
					@Override
					public void onResult(Object object) {
						ModelResult result = (ModelResult) object;
						if (result == null) {
							okNum = -1;
						} else {
							okNum = 0;
						}
						ShareQQ(okNum);
					}
				}, null, 4);
			}
			// Returns okNum as it stands when the call returns, and onPostExecute does nothing
			// with it.
			return okNum;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Written by the Tencent callbacks and starting at -1, which the code treats as failure.
	 */
	int okNum = -1;

	private void ShareQQ(final int result) {

		// Switches to the UI thread; 0 shows the success toast and finishes, and any other value
		// keeps the screen open with a failure toast.
		ShareActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (result == 0) {
					Toast.makeText(ShareActivity.this, R.string.tencent_send_sucess, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ShareActivity.this, R.string.tencent_send_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onComplete(String response) {
		// A Sina success dismisses the dialog and finishes the activity, even if the Tencent post
		// is still pending.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				finish();
				Toast.makeText(ShareActivity.this, R.string.sina_send_sucess, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onError(WeiboException e) {
		// Failures only dismiss the dialog and toast, so the screen stays open and the user can
		// publish again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(ShareActivity.this, R.string.sina_send_failed, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onIOException(IOException e) {
		// Handled the same way as onError, so an I/O failure looks identical to the user.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(ShareActivity.this, R.string.sina_send_failed, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics session covers only the time this screen is
		// visible.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 腾讯微博授权
	private void tencentAuthorization() {
		// Long.valueOf throws NumberFormatException if the configured APP_KEY is missing or not
		// numeric.
		long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
		auth(appid, app_secket);
	}

	private void auth(long appid, String app_secket) {
		final Context context = this.getApplicationContext();
		// The listener must be registered before AuthHelper.auth below starts the flow, or its
		// callbacks have nowhere to go.
		AuthHelper.register(ShareActivity.this, appid, app_secket, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				Intent i = new Intent(ShareActivity.this, Authorize.class);
				// Falls back to the SDK's Authorize activity; its reply returns to
				// onActivityResult under request code 1.
				startActivityForResult(i, 1);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(ShareActivity.this, Authorize.class);
				startActivityForResult(i, 1);
			}

			@Override
			public void onAuthFail(int result, String err) {
				// Shows only the numeric failure code; the integer 1000 is passed as the duration
				// argument.
				Toast.makeText(ShareActivity.this, "result : " + result, 1000).show();
				SystemLogUtils.writeLog(ShareActivity.this, "authorizationFailed", new String[] { SHARE2TENCENT });
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// ShareQQTask later reads ACCESS_TOKEN from this store; AUTHORIZETIME is saved in
				// seconds, e.g. 1700000000123 ms becomes "1700000000".
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
				AccessTokenKeeper.setTencentBindStatus(getApplicationContext(), true);
				AccessTokenKeeper.setTencentSendStatus(getApplicationContext(), true);
				setQQIcon(true);
				SystemLogUtils.writeLog(ShareActivity.this, "authorized", new String[] { SHARE2TENCENT });
			}
		});
		AuthHelper.auth(ShareActivity.this, "");
	}
}
