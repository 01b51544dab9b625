/*
 * Logs a user in with account and password or through Sina or Tencent Weibo authorization, or
 * shows the stored user with a logout button. Each login path starts an AsyncTask that shows the
 * shared progress dialog and hands loginHandler to LoginManager on a background thread. The
 * handler then dismisses the dialog and either finishes the activity or toasts an error. Sina
 * tokens arrive through onComplete after the SSO handler gets its activity result. Tencent tokens
 * arrive through OnAuthListener or through the Authorize activity's result.
 */
package cn.prirator.magazinegirl.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.LoginManager;
import cn.prirator.magazinegirl.sina.AuthDialogListener;
import cn.prirator.magazinegirl.util.ConfigManager;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * @ClassName: LoginActivity
 * @Description: 用户的登录页
 */
public class LoginActivity extends BaseActivity implements AuthDialogListener.IOnComplete {

    private EditText vEditTextAccount;
    /**
     * Filled by checkInput from the text fields and then passed to the password login task.
     */
    private String mAccount;
    private String mPassword;
    private String from;
    private EditText vEditPassword;
    private Button vButtonLogin;
    /** 新浪微博登录 */
    private ImageView vImageViewSinaLogin;
    /** 腾讯微博登录 */
    private ImageView vImageViewTencentLogin;

    private ProgressDialog mDialog = null;

    /**
     * These are the msg.what values that loginHandler acts on.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAILED = 1;

    /** 新浪微博的认证key和认证连接 */
    private static final String CONSUMER_KEY = ConfigManager.SINA_KEY;
    private static final String REDIRECT_URL = ConfigManager.SINA_REDIRECT_URL;
    /**
     * Static, so the Sina token set in onComplete outlives this activity instance.
     */
    public static Oauth2AccessToken accessToken;

    private SinaLoginAsyncTask mSinaLoginAsyncTask;
    private TencentLoginAsyncTask mTencentLoginAsyncTask;
    private YohocnLoginAsyncTask mYohocnLoginAsyncTask;
    /** 申请授权的请求码 */
    private static final int REQUEST_TENCENTWEIBOAUTHORIZATION = 0x1;

    private LoginManager mLoginManager;

    private ImageButton vImageButtonBack;

    private ScrollView vScrollviewLogin;

    private LinearLayout vLinearLayoutLogined;
    private TextView vTextViewUserName;
    private Button vButtonLogout;

    /**
     * Created anew on each Sina attempt. onActivityResult forwards results to it only once it
     * exists.
     */
    SsoHandler mSsoHandler;
    private TextView titleView;
    private Weibo mWeibo;

    /**
     * 获取登录信息的回调
     */
    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Any message dismisses the progress dialog first, including messages with an unknown
            // what.
            if (msg != null) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                switch (msg.what) {
                case LOGIN_SUCCESS:
                    finish();
                    overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
                    break;
                case LOGIN_FAILED:
                    // msg.obj is cast to String. A null or empty message falls back to a generic
                    // failure toast.
                    String errorMessage = (String) msg.obj;
                    if (errorMessage != null && !"".equals(errorMessage)) {
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, as in the other activity. The window sizing
        // below follows the same "main" rule.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
        int screenHeight = YohoZineApplication.SCREEN_H - YohoZineApplication.StatusBarHeight;
        int screenWidth = YohoZineApplication.SCREEN_W;

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        if ("main".equals(from)) {
            wl.height = (int) (screenHeight * 0.6);
            wl.width = (int) (screenWidth * 0.7);
            wl.alpha = 1.0f;
            wl.dimAmount = 0.7f;
        } else {
            wl.height = screenHeight;
            wl.width = screenWidth;
            wl.alpha = 1.0f;
            wl.dimAmount = 0f;
        }
        getWindow().setAttributes(wl);
    }

    @Override
    protected void findViews() {
        vImageButtonBack = (ImageButton) findViewById(R.id.imagebutton_back);
        vScrollviewLogin = (ScrollView) findViewById(R.id.scrollview);
        vEditTextAccount = (EditText) findViewById(R.id.edit_account);
        vEditPassword = (EditText) findViewById(R.id.edit_password);
        vButtonLogin = (Button) findViewById(R.id.button_login);
        vImageViewSinaLogin = (ImageView) findViewById(R.id.imageview_sina);
        vImageViewTencentLogin = (ImageView) findViewById(R.id.imageview_tencent);
        titleView = (TextView) findViewById(R.id.title);
        vLinearLayoutLogined = (LinearLayout) findViewById(R.id.layout_logined);
        vTextViewUserName = (TextView) findViewById(R.id.text_username);
        vButtonLogout = (Button) findViewById(R.id.button_logout);
    }

    @Override
    protected void init() {

        // WebView.resumeTimers acts on every WebView in the process, so this throwaway instance
        // only serves to restart the timers globally.
        WebView webView = new WebView(getApplicationContext());
        webView.resumeTimers();
        mLoginManager = LoginManager.getInstance();

        // If a user is stored, the logged-in panel is shown with the nickname, when present, and
        // the account title. Otherwise the login form is shown, prefilled with the last account
        // used.
        if (ConfigManager.getLoginUser() != null) {
            vScrollviewLogin.setVisibility(View.GONE);
            vLinearLayoutLogined.setVisibility(View.VISIBLE);
            if (ConfigManager.getLoginUser().getmUser() != null) {
                vTextViewUserName.setText(ConfigManager.getLoginUser().getmUser().getmUserNickname());
            }
            titleView.setText(R.string.account);
        } else {
            vScrollviewLogin.setVisibility(View.VISIBLE);
            vLinearLayoutLogined.setVisibility(View.GONE);
            String account = mLoginManager.getLastLoginAccount(getApplicationContext());
            if (!TextUtils.isEmpty(account)) {
                vEditTextAccount.setText(account);
            }
        }

        // mWeibo must be set here before sinaAuthorization builds an SsoHandler from it.
        mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
    }

    @Override
    protected void setListeners() {

        vImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
            }
        });
        vEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The custom login IME action or IME_NULL (such as hardware Enter) submits the
                // form. Returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    yohocnLogin();
                    return true;
                }
                return false;
            }
        });

        vButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login starts only when the network check passes. Otherwise a network error toast
                // is shown.
                if (yohoIsNetworkAvailable()) {

                    yohocnLogin();
                } else {

                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        vImageViewSinaLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yohoIsNetworkAvailable()) {
                    sinaAuthorization();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        vImageViewTencentLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (yohoIsNetworkAvailable()) {
                    tencentAuthorization();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }

            }
        });

        vButtonLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After logout the panels swap back to the form, and the last-login account is
                // read again to refill the account field.
                mLoginManager.logout(getApplicationContext());
                vScrollviewLogin.setVisibility(View.VISIBLE);
                vLinearLayoutLogined.setVisibility(View.GONE);
                String account = mLoginManager.getLastLoginAccount(getApplicationContext());
                if (!TextUtils.isEmpty(account)) {
                    vEditTextAccount.setText(account);
                }
            }
        });
    }

    /**
     * 检查账号和密码的输入
     */
    private boolean checkInput() {
        // Reset errors.
        vEditTextAccount.setError(null);
        vEditPassword.setError(null);
        // Store values at the time of the login attempt.
        mAccount = vEditTextAccount.getText().toString();
        mPassword = vEditPassword.getText().toString();

        // The checks run in order and stop at the first failure, so only one field gets an error.
        // For example, account "a" with password "abc12" passes the empty checks but fails on
        // length, 5 < 6.
        boolean isRight = true;
        View focusView = null;
        if (TextUtils.isEmpty(mAccount)) {
            vEditTextAccount.setError(getString(R.string.error_account_field_required));
            focusView = vEditTextAccount;
            isRight = false;
        } else if (TextUtils.isEmpty(mPassword)) {
            vEditPassword.setError(getString(R.string.error_password_field_required));
            focusView = vEditPassword;
            isRight = false;
        } else if (mPassword.length() < 6) {
            vEditPassword.setError(getString(R.string.error_invalid_password));
            focusView = vEditPassword;
            isRight = false;
        }

        // Focus moves to the field that carries the error.
        if (!isRight) {
            // There was an error; don't attempt login and focus the first form
            // field with an error.
            focusView.requestFocus();
        }
        return isRight;
    }

    /**
     * 正常登录
     */
    private void yohocnLogin() {
        // The task starts only on valid input. mAccount and mPassword become params[0] and
        // params[1].
        boolean inputValid = checkInput();
        if (inputValid) {
            mYohocnLoginAsyncTask = new YohocnLoginAsyncTask();
            mYohocnLoginAsyncTask.execute(mAccount, mPassword);

        }
    }

    /**
     * 登陆悦生活
     */
    class YohocnLoginAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mDialog is assigned on the UI thread. loginHandler dismisses it when the result
            // message arrives.
            mDialog = ConfigManager.showProgressDialog(LoginActivity.this, getString(R.string.logining));
        }

        @Override
        protected Void doInBackground(String... params) {
            String account = params[0];
            String password = params[1];
            // The result is not returned through onPostExecute. LoginManager reports it to
            // loginHandler, which runs on the thread that created it.
            mLoginManager.yohocnLogin(loginHandler, LoginActivity.this, account, password);
            return null;
        }
    }

    /**
     * 新浪微博登录授权
     */
    private void sinaAuthorization() {
        // All WebView cookies are removed first, so an earlier web login session is not carried
        // into this authorization.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mSsoHandler = new SsoHandler(LoginActivity.this, mWeibo);
        // The listener is given this activity as its IOnComplete, so a granted token ends up in
        // onComplete.
        mSsoHandler.authorize(new AuthDialogListener(LoginActivity.this));

    }

    /**
     * 腾讯微博登录授权
     */
    private void tencentAuthorization() {
        // APP_KEY is read from the Tencent SDK config and parsed as a long. A missing or
        // non-numeric value makes Long.valueOf throw NumberFormatException.
        final long APP_ID = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
        final String APP_SECRET = Util.getConfig().getProperty("APP_KEY_SEC");
        auth(APP_ID, APP_SECRET);
    }

    private void auth(long appid, String app_secket) {
        final Context context = this.getApplicationContext();
        // The listener is registered before AuthHelper.auth below. When the Tencent client is
        // missing or its version does not match, the Authorize activity is opened instead, and its
        // token comes back through onActivityResult.
        AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

            @Override
            public void onWeiBoNotInstalled() {
                Intent i = new Intent(LoginActivity.this, Authorize.class);
                LoginActivity.this.startActivityForResult(i, REQUEST_TENCENTWEIBOAUTHORIZATION);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                Intent i = new Intent(LoginActivity.this, Authorize.class);

                LoginActivity.this.startActivityForResult(i, REQUEST_TENCENTWEIBOAUTHORIZATION);
            }

            @Override
            public void onAuthFail(int result, String err) {
                // A failure only shows the result code. No login task is started and no dialog is
                // shown.
                Toast.makeText(LoginActivity.this, "result : " + result, 1000).show();
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // The token fields are stored through the SDK's Util with an empty refresh token
                // and the authorization time in seconds. The login task then receives token, name,
                // openID and expiresIn in the order TencentLoginAsyncTask reads them.
                Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID", token.openID);
                Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
                Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
                Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
                mTencentLoginAsyncTask = new TencentLoginAsyncTask();
                mTencentLoginAsyncTask.execute(token.accessToken, name, token.openID, String.valueOf(token.expiresIn));

            }
        });
        // Starts the SSO flow that reports to the listener registered above.
        AuthHelper.auth(this, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_TENCENTWEIBOAUTHORIZATION:
            // The Authorize activity returns its token in extras. The login task starts only if
            // ConfigManager.isNetAvailable is set; otherwise the result is dropped without a
            // message.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String accessToken = bundle.getString("accessToken");
                    String expiresIn = bundle.getString("expiresIn");
                    String name = bundle.getString("name");
                    String openid = bundle.getString("openid");
                    if (ConfigManager.isNetAvailable) {
                        mTencentLoginAsyncTask = new TencentLoginAsyncTask();
                        mTencentLoginAsyncTask.execute(accessToken, name, openid, expiresIn);
                    }
                }
            }
            break;
        default:
            // Any other request code is passed to the Sina SSO handler, which delivers the token
            // to AuthDialogListener.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            break;
        }
    }

    /**
     * 登陆新浪
     */
    class SinaLoginAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ConfigManager.showProgressDialog(LoginActivity.this, getString(R.string.logining));
        }

        @Override
        protected Void doInBackground(String... params) {
            // The order token, expiry, uid matches onComplete's execute call.
            // LoginManager.sinaLogin takes uid before the expiry.
            String token = params[0];
            String tokenExpire = params[1];
            String uid = params[2];
            mLoginManager.sinaLogin(loginHandler, getApplicationContext(), token, uid, tokenExpire);
            return null;
        }
    }

    /**
     * 登陆腾讯微博
     */
    class TencentLoginAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ConfigManager.showProgressDialog(LoginActivity.this, getString(R.string.logining));
        }

        @Override
        protected Void doInBackground(String... params) {
            // The order token, name, openId, expiry matches both places that start this task.
            String token = params[0];
            String name = params[1];
            String openId = params[2];
            String tokenExpire = params[3];
            mLoginManager.tencentLogin(loginHandler, getApplicationContext(), token, name, openId, tokenExpire);
            return null;
        }
    }

    @Override
    public void onComplete(String token, String expires_in, String uid) {
        // The Sina login task starts only if the token is valid for its expiry. An invalid token
        // ends the attempt with no dialog or message.
        accessToken = new Oauth2AccessToken(token, expires_in);
        if (accessToken.isSessionValid()) {
            mSinaLoginAsyncTask = new SinaLoginAsyncTask();
            mSinaLoginAsyncTask.execute(token, expires_in, uid);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        // The back key behaves like the back button: it finishes with the same slide animation.
        case KeyEvent.KEYCODE_BACK:
            finish();
            overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregister is printed and swallowed, so destruction completes either
        // way.
        try {
            AuthHelper.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
