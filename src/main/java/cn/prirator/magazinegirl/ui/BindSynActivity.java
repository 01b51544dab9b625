/*
 * Settings screen with two toggles that bind or unbind the user's Sina Weibo and Tencent Weibo
 * accounts. The bind status stored through AccessTokenKeeper is the source of truth: onResume and
 * each click reset the toggles from it, and authorization callbacks update both the toggle and the
 * stored status. Sina binding runs through SsoHandler, which gets results via onActivityResult and
 * reports to mHandler. Tencent binding registers a listener with AuthHelper; when the Weibo client
 * is missing or too old, it falls back to the Authorize activity started for REQUEST_QQAUTH.
 */
package cn.prirator.magazinegirl.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.weibos.AccessTokenKeeper;
import cn.prirator.magazinegirl.weibos.AuthDialogListener;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.Utility;

public class BindSynActivity extends BaseActivity {
	private ToggleButton vSinaSet;
	private ToggleButton vQQSet;
	private ImageButton vBack;

	SsoHandler mSsoHandler;

	/**
	 * 腾讯微博授权页面的请求码
	 */
	private static final int REQUEST_QQAUTH = 1;
	private String from;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean bSinabindStatus = false;
			switch (msg.what) {
			case 2: // 设置绑定status的
				bSinabindStatus = true;
				break;
			case 3:
				bSinabindStatus = false;
				break;
			default:
				break;
			}
			setBindSina(bSinabindStatus);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onError(this);
		setContentView(R.layout.bindingset);
		// The layout must be set before super.onCreate, which calls findViews and then
		// setListeners; without it the toggles would be null when the listeners are attached.
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
		}
		
		int wh = YohoZineApplication.SCREEN_H - YohoZineApplication.StatusBarHeight;
		int ww = YohoZineApplication.SCREEN_W;
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Same sizing as the other popups here: a "main" caller gets a dimmed window of 60% of the
		// usable height by 70% of the width, and anyone else a full-size window with no dim.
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Refreshing on each resume picks up bindings that changed while another activity, such as
		// an authorization page, was in front.
		boolean bSinaBindStatus = false;
		Oauth2AccessToken sinaOauth = AccessTokenKeeper
				.getSinaBindStatus(getApplicationContext());
		if (sinaOauth != null) {
			bSinaBindStatus = true;
		}
		setBindSina(bSinaBindStatus);

		boolean bTencentBindStatus = false;
		boolean qqOauth = AccessTokenKeeper
				.getTencentBindStatus(getApplicationContext());
		if (qqOauth) {
			bTencentBindStatus = true;
		}
		setBindQQ(bTencentBindStatus);
	}

	@Override
	protected void findViews() {
		vSinaSet = (ToggleButton) this.findViewById(R.id.sinaBtn);
		vQQSet = (ToggleButton) this.findViewById(R.id.qqBtn);
		vBack = (ImageButton) this.findViewById(R.id.btnBack);
	}

	@Override
	protected void init() {
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.getSinaBindStatus(this);
		// Only a present and still valid Sina token updates the SDK's Wi-Fi flag; nothing else is
		// initialised here.
		if (accessToken != null && accessToken.isSessionValid()) {
			Weibo.isWifi = Utility.isWifi(this);

		}
	}

	@Override
	protected void setListeners() {
		vSinaSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toggle has already flipped itself by the time this runs. It is disabled
				// while the click is handled and is set back from the stored status, not from the
				// click.
				vSinaSet.setClickable(false);
				boolean bSinaBindStatus = false;
				Oauth2AccessToken sinaOauth = AccessTokenKeeper
						.getSinaBindStatus(getApplicationContext());
				if (sinaOauth != null) {
					bSinaBindStatus = true;
				}
				// Offline clicks restore the previous state and leave the binding unchanged.
				if (ConfigManager.isNetAvailable == false) {
					Toast.makeText(
							getApplicationContext(),
							R.string.zine_network_error,
							Toast.LENGTH_SHORT).show();
					vSinaSet.setChecked(bSinaBindStatus);
					vSinaSet.setClickable(true);
					return;
				}	
				
				if (bSinaBindStatus == false) {
					Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
							"http://redirect.example/");
					mSsoHandler = new SsoHandler(BindSynActivity.this, mWeibo);
					mSsoHandler.authorize(new AuthDialogListener(
							BindSynActivity.this, mHandler));
					// The toggle stays unchecked until mHandler receives a success message.
					vSinaSet.setChecked(bSinaBindStatus);
					SystemLogUtils.writeLog(BindSynActivity.this, "startAuthorization", new String[]{"sinaWeibo"});
				} else {
					// Unbinding clears the stored token and removes every WebView cookie, so a
					// later authorization starts without the old login. CookieSyncManager is
					// created first, as CookieManager requires on older platforms.
					AccessTokenKeeper.setSinaBindStatus(
							getApplicationContext(), null, null);
					vSinaSet.setChecked(false);
					CookieSyncManager
							.createInstance(getApplicationContext());
					CookieManager cookieManager = CookieManager
							.getInstance();
					cookieManager.removeAllCookie();
				}
				vSinaSet.setClickable(true);
			}
		});

		vQQSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vQQSet.setClickable(false);
				boolean bTencentBindStatus = false;
				boolean qqOauth = AccessTokenKeeper
						.getTencentBindStatus(getApplicationContext());
				if (qqOauth) {
					bTencentBindStatus = true;
				}
				if (ConfigManager.isNetAvailable == false) {
					Toast.makeText(
							getApplicationContext(),
							R.string.zine_network_error,
							Toast.LENGTH_SHORT).show();
					vQQSet.setChecked(bTencentBindStatus);
					vQQSet.setClickable(true);
					return;
				}	
				
				
				if (bTencentBindStatus == false) {
					tencentAuthorization();
					SystemLogUtils.writeLog(BindSynActivity.this, "startAuthorization", new String[]{"tencentWeibo"});
					// The toggle is checked right away. onAuthFail unchecks it, while the success
					// paths in auth or onActivityResult store the bound status.
					vQQSet.setChecked(true);
				} else {
					AccessTokenKeeper.setTencentBindStatus(
							getApplicationContext(), false);
					vQQSet.setChecked(false);
				}
				vQQSet.setClickable(true);
			}
		});

		vBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BindSynActivity.this.finish();
				BindSynActivity.this.overridePendingTransition(
						R.anim.zine_left_in, R.anim.zine_right_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.zine_left_in,
					R.anim.zine_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_QQAUTH results come from the Tencent Authorize fallback and count as bound only
		// when an accessToken extra is present. Every other request code is handed to the Sina
		// SsoHandler so it can finish its flow.
		if (requestCode == REQUEST_QQAUTH) {
			if (resultCode == RESULT_OK) { // 授权成功，获取到token
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String accessToken = bundle.getString("accessToken");
						if (accessToken != null) {
							vQQSet.setChecked(true);
							AccessTokenKeeper.setTencentBindStatus(
									getApplicationContext(), true);
						}
					}
				}
			}
		} else {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

	}

	public void setBindSina(boolean status) {
		vSinaSet.setChecked(status);
	}

	public void setBindQQ(boolean status) {
		vQQSet.setChecked(status);
	}

	/**
	 * 友盟页面统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("deprecation")
	private void tencentAuthorization() {
		// Long.valueOf throws NumberFormatException if the SDK config has no numeric APP_KEY.
		long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");

		auth(appid, app_secket);
	}

	private void auth(long appid, String app_secket) {
		final Context context = this.getApplicationContext();

		// The listener is registered before AuthHelper.auth starts the flow, so the callbacks have
		// a target.
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

			@Override
			public void onWeiBoNotInstalled() {
				// Both the missing-client and version-mismatch cases fall back to web
				// authorization, whose result arrives in onActivityResult.
				Intent i = new Intent(BindSynActivity.this, Authorize.class);
				startActivityForResult(i, REQUEST_QQAUTH);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(BindSynActivity.this, Authorize.class);
				startActivityForResult(i, REQUEST_QQAUTH);
			}

			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(BindSynActivity.this, "result : " + result,
						1000).show();
				vQQSet.setChecked(false);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Persists the token in the SDK's shared storage: EXPIRES_IN is saved as text,
				// REFRESH_TOKEN as empty, and AUTHORIZETIME in whole seconds, so 12345 ms becomes
				// 12.
				Util.saveSharePersistent(context, "ACCESS_TOKEN",
						token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID",
						Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));

				vQQSet.setChecked(true);
				AccessTokenKeeper.setTencentBindStatus(
						getApplicationContext(), true);
			}
		});
		AuthHelper.auth(this, "");
	}
}
