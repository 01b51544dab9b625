/*
 * Lets the user pick up to four official accounts and follow them on Sina Weibo. With "from" set
 * to "main" the page is a dimmed popup; otherwise it fills the screen. attention() collects the
 * checked account numbers and then either sends the follow request at once with the stored Sina
 * token or first runs Weibo SSO authorization. The request runs in AttentionOfficalAccountAsy.
 * Authorization results come back through onActivityResult to the SsoHandler and through
 * MyHandler, which starts the same task with the new token. The BaseActivity overrides findViews,
 * init and setListeners supply the views, objects and listeners.
 */
package cn.prirator.magazinegirl.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.SettingManager;
import cn.prirator.magazinegirl.model.LoginInfo;
import cn.prirator.magazinegirl.model.User;
import cn.prirator.magazinegirl.request.BaseRequest;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.weibos.AuthDialogListener;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新浪微博关注官方账号页面
 */
public class SinaAttentionActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox yohoBoyCheckBox;
    private CheckBox yohogirlCheckBox;
    private CheckBox yohocnCheckBox;
    private CheckBox yohobuyCheckBox;
    /**
     * Account numbers of the checked boxes, rebuilt on each attention() call. MyHandler reads the
     * list again after authorization, so it must still hold the last selection when the auth
     * result arrives.
     */
    private List<Integer> accounts;

    private Button attentionBtn;
    
    /**
     * Progress dialog of the running follow request; the task shows it, and either the task or
     * onPause dismisses it.
     */
    private ProgressDialog mDialog;
    private SsoHandler mSsoHandler;
    /** 微博 Web 授权类，提供登陆等功能 */
    private Weibo mWeibo;

    private static final String CONSUMER_KEY = ConfigManager.SINA_KEY;
    private static final String REDIRECT_URL = ConfigManager.SINA_REDIRECT_URL;
    private Handler mHandler;
    private SettingManager settingManager;
    private LoginInfo loginInfo;
    private ImageButton backBtn;
    private Button closeBtn;
    private TextView titleTextView;
    /**
     * The "from" extra; only "main" selects the popup layout.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the views used below are assigned only in
        // findViews, so this code relies on super.onCreate having looked them up in this layout.
        setContentView(R.layout.activity_sina_attention);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent(); // 获取Activity A传入的Intent
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
        
        int wh = YohoZineApplication.SCREEN_H;
        int ww=YohoZineApplication.SCREEN_W;
        // The available height excludes the status bar.
        wh=wh-YohoZineApplication.StatusBarHeight;
        WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
        // The popup takes 60% of that height and 70% of the screen width, with the background
        // dimmed. For example, an 800 px screen height, a 50 px status bar and a 1280 px width
        // give 450 x 896. Text sizes scale against a 1280 px reference width, so at 1280 the title
        // is 36 and the button 42.
        if("main".equals(from)) {
            p.height = (int) (wh * 0.6);
            p.width = (int) (ww * 0.7);
            p.alpha = 1.0f; // 设置本身透明度,
            p.dimAmount=0.7f;//设置黑暗度
            backBtn.setVisibility(View.GONE);
            titleTextView.setText(R.string.mysina_account);
            titleTextView.setTextSize(YohoZineApplication.SCREEN_W*36/1280);
            attentionBtn.setTextSize(YohoZineApplication.SCREEN_W*42/1280);
        } else {
            // Otherwise the window fills the screen below the status bar, with no dimming and only
            // the back button.
            p.height=wh;
            p.width=ww;
            p.alpha = 1.0f; // 设置本身透明度,
            p.dimAmount=0.0f;//设置黑暗度
            closeBtn.setVisibility(View.GONE);
        }
        getWindow().setAttributes(p); //设置生效

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reread on every resume so that attention() sees a login completed while this activity
        // was in the background.
        loginInfo=ConfigManager.getLoginUser();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.sina_back:
        // The full-screen back button and the popup close button both close the page.
        case R.id.set_back2:
            finish();
    		overridePendingTransition(R.anim.zine_left_in,R.anim.zine_right_out);
            break;

        case R.id.attentionBtn:
            attention();
            break;
        }

    }

    /**
     * 关注所选的官方账号
     */
    public void attention() {
        
        // Cleared first because the field is reused between calls. The numbering is fixed: boy 1,
        // girl 2, cn 3, buy 4. The same list object, not a copy, is handed to the task.
        accounts.clear();

        if (yohoBoyCheckBox.isChecked()) {
            accounts.add(1);
        }

        if (yohogirlCheckBox.isChecked()) {
            accounts.add(2);

        }
        if (yohocnCheckBox.isChecked()) {
            accounts.add(3);
        }
        if (yohobuyCheckBox.isChecked()) {
            accounts.add(4);
        }
        
        if (accounts.size() == 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.no_attention_seletct, Toast.LENGTH_LONG).show();
        }else
        {
            // With no login info, or with flag 0 and a login type other than "sinalogin", the code
            // goes through authorization. With flag 1, or flag 0 and "sinalogin", it uses the
            // stored Sina token, expiry and uid. Any other flag value does nothing.
            if(loginInfo!=null)
            {
                User user=loginInfo.getmUser();
                int sinaWeibo=loginInfo.getSinaWeibo();
                String uid=null;
                if(user!=null)
                {
                    // uid stays null when the login has no user, and it is sent that way.
                    uid=user.getmUserID();
                }
                if(sinaWeibo==0)
                {
                    String type=loginInfo.getmLoginType();
                    if("sinalogin".equals(type))
                    {
                        new AttentionOfficalAccountAsy(uid, accounts, loginInfo.getmSinaToken(),loginInfo.getmSinaTokenExpire(), loginInfo.getmSinaUid()).execute();
                    }else{
                        // 新浪微博登陆
                        sinaAuth();
                    }
                }else if(sinaWeibo==1)
                {
                    new AttentionOfficalAccountAsy(uid, accounts,  loginInfo.getmSinaToken(),loginInfo.getmSinaTokenExpire(), loginInfo.getmSinaUid()).execute();
                }
            }else
            {
                // 新浪微博登陆
                sinaAuth();
            }
            
        }

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // A progress dialog that is still showing is dismissed when the page leaves the
        // foreground; onPostExecute checks isShowing, so it will not dismiss the dialog again.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    /**
     * 微博SDK登陆请求
     */
    public void sinaAuth() {
        // The cookie sync manager is created before CookieManager is used, and every WebView
        // cookie is removed, so a web-based authorization starts without a previous session.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // The handler is kept in a field so that onActivityResult can forward the SSO result to
        // it; MyHandler, passed to the auth listener, handles the outcome.
        mSsoHandler= new SsoHandler(this, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener(this, mHandler,true));
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page with the same slide animation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SinaAttentionActivity.this.finish();
            overridePendingTransition(R.anim.zine_left_in,R.anim.zine_right_out);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }
    
    
    /**
     * Gesture start (x1, y1) and latest point (x2, y2) for swipe-to-close.
     */
    int  x1  =  0 ;
   	 int  x2  =  0 ;
   	 int  y1  =  0 ;
   	 int  y2  =  0 ;
   	 
   	public boolean dispatchTouchEvent(MotionEvent event)
   	{
   	    switch  (event.getAction()) {
   	    // DOWN falls into the move case with equal points, so it reaches super. A move that is
   	    // more horizontal than vertical is consumed and never reaches the checkboxes or buttons.
   	    case  MotionEvent.ACTION_DOWN:
   	        x1  =  ( int ) event.getX();
   	        y1  =  ( int ) event.getY();
   	    case  MotionEvent.ACTION_MOVE:
   	        x2  =  ( int ) event.getX();
   	        y2  =  ( int ) event.getY();
   	        int  dtX=Math.abs(x2-x1);
   	        int  dtY=Math.abs(y2-y1);
   	        if(dtX>dtY){
   	            return  true ;
   	        }
   	       break;
   	       
   	    case MotionEvent.ACTION_UP:
   	        x2  =  ( int ) event.getX();
   	        y2  =  ( int ) event.getY();
   	        dtX=Math.abs(x2-x1);
   	        dtY=Math.abs(y2-y1);
   	        // Closes on a rightward swipe whose horizontal distance exceeds the vertical by more
   	        // than 60 px, e.g. 200 - 30 = 170.
   	        if(dtX-dtY>60){
   	            if(x1<x2){
   	                finish();
   	                overridePendingTransition(0,R.anim.zine_right_out);
   	                return true;
   	            }
   	        }
   	        break;
   	    default: return super.dispatchTouchEvent(event);
   	    }
   	return super.dispatchTouchEvent(event);
   	}

    /*
     * (non-Javadoc)
     * 
     * @see cn.prirator.magazinegirl.ui.BaseActivity#findViews()
     */
    @Override
    protected void findViews() {
        closeBtn=(Button)findViewById(R.id.set_back2);
        yohoBoyCheckBox=(CheckBox)findViewById(R.id.yoho_boy_check);
        yohocnCheckBox=(CheckBox)findViewById(R.id.yoho_cn_check);
        yohobuyCheckBox=(CheckBox)findViewById(R.id.yoho_buy_check);
        yohogirlCheckBox=(CheckBox)findViewById(R.id.yoho_girl_check);
        attentionBtn=(Button)findViewById(R.id.attentionBtn);
        backBtn=(ImageButton)findViewById(R.id.sina_back);
        titleTextView=(TextView)findViewById(R.id.title);
    }
    /**
     * Sends the follow request for the given accounts off the UI thread and reports the result.
     * uid is the app user ID; token, expire and openid are the Sina token, its expiry and the Sina
     * user ID.
     */
    class AttentionOfficalAccountAsy extends AsyncTask<Object, Void, String> {
        private String uid;
        private List<Integer> officialAccountIds;
        private String token;
        private String expire;
        private String openid;

        public AttentionOfficalAccountAsy(String uid,List<Integer> officialAccountIds, String token,String expire,String openid) {
            this.uid=uid;
            this.officialAccountIds=officialAccountIds;
            this.token=token;
            this.expire=expire;
            this.openid=openid;
        }

        @Override
        protected String doInBackground(Object... params) {
            // Defaults to "1" (failure) when there is no request, no response or no status key;
            // otherwise the server's status string is returned as is.
            String status="1";
            BaseRequest request=settingManager.AttentionOfficialAccount(uid, officialAccountIds, token, expire, openid);
            if(request!=null)
            {
                JSONObject js=request.getmResponse();
                if(js!=null)
                {
                    if(js.has("status"))
                    {
                        status=js.optString("status");
                    }
                }
            }
            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request; the dialog is stored in mDialog so that
            // onPause can dismiss it.
            mDialog = YohoZineApplication.showProgressDialog(SinaAttentionActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // "0" reports success and closes the page, "1" reports failure, and "2" starts Sina
            // authorization again; any other status only dismisses the dialog.
            if("0".equals(result))
            {
               Toast.makeText(getApplicationContext(), R.string.attentionsuccess, Toast.LENGTH_SHORT).show();
                finish();
            }else if("1".equals(result))
            {
                Toast.makeText(getApplicationContext(), R.string.attentionfailed, Toast.LENGTH_SHORT).show();
            }else if("2".equals(result))
            {
                sinaAuth();
            }
        }

    }

    /**
     * Lets the static MyHandler start a follow task on this activity once authorization has
     * produced a token.
     */
    public void AttentionOfficalAccountAction(String uid,List<Integer> officialAccountIds, String token,String expire, String openid)
    {
        new AttentionOfficalAccountAsy(uid, officialAccountIds, token, expire, openid).execute();
    }
    /*
     * (non-Javadoc)
     * 
     * @see cn.prirator.magazinegirl.ui.BaseActivity#init()
     */
    @Override
    protected void init() {
        // The list is created once here and reused by every attention() call.
        accounts=new ArrayList<Integer>();
        settingManager=SettingManager.getInstance();
        // 初始化微博对象
        mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
        // 初始化消息句柄
        mHandler = new MyHandler(this);// 消息队列用于切换UI线程与后台线程
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.prirator.magazinegirl.ui.BaseActivity#setListeners()
     */
    @Override
    protected void setListeners() {
        closeBtn.setOnClickListener(this);
        attentionBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * 注意！！！记录SSO回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mSsoHandler is null until sinaAuth has run; once set, it gets the result so it can
        // finish the authorization it started.
        if(mSsoHandler!=null){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    static class MyHandler extends Handler {
        private final WeakReference<SinaAttentionActivity> mActivity;

        MyHandler(SinaAttentionActivity activity) {
            mActivity = new WeakReference<SinaAttentionActivity>(activity);
        }

        public void handleMessage(Message msg) {
            SinaAttentionActivity theActivity = mActivity.get();
            // The activity has been collected, so the message is dropped.
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
               
                // Message 2 carries the Sina user ID under "uid" in its data and the access token
                // as obj. The follow task starts only when both are present. It uses the app user
                // ID from loginInfo, which is null when no one is logged in, and the expiry time
                // converted to a string.
                case 2:
                    String openID=null;
                    String uid=null;
                    if(theActivity.loginInfo!=null)
                    {
                        User user=theActivity.loginInfo.getmUser();
                        if(user!=null)
                        {
                            uid=user.getmUserID();
                        }
                    }
                    Bundle bundle=msg.getData();
                    if(bundle!=null)
                    {
                        if(bundle.containsKey("uid"))
                        {
                            openID=bundle.getString("uid");
                            Object obj=msg.obj;
                            if(obj!=null&&obj instanceof Oauth2AccessToken)
                            {
                                Oauth2AccessToken accessToken=(Oauth2AccessToken)obj;
                                theActivity.AttentionOfficalAccountAction(uid, theActivity.accounts, accessToken.getToken(),String.valueOf(accessToken.getExpiresTime()), openID);
                            }
                        }
                    }
                    
                    
                    break;
                // Message 3 only asks the user to log in; other codes are ignored.
                case 3:
                    Toast.makeText(theActivity.getApplicationContext(),
                            R.string.weibosdk_please_login, Toast.LENGTH_LONG).show();
            }
        }
    }

}
