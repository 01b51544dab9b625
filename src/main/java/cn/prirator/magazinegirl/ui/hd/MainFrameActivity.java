/*
 * Hosts the tablet main screen, which swaps the trend, magazine shelf, wallpaper and liked-items
 * pages inside one FrameLayout through a LocalActivityManager. Setting, attention and login open
 * as ordinary activities instead. Startup registers a connectivity receiver and resets stored
 * download status to paused. It also deletes local magazine files on a background task and, when
 * the network is up and version info is known, starts a version check whose result returns through
 * versionHandler as a notification. Every tab and button click goes into activitySwitch, which
 * uses mCurViewId to skip reloading the page already shown and then restyles the tabs. Exit needs
 * two back presses within five seconds, and finish stops downloads and kills the process.
 */
package cn.prirator.magazinegirl.ui.hd;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.controller.CheckNewVersionThread;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.download.DownloadThreadPool;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.ui.LoginActivity;
import cn.prirator.magazinegirl.ui.ShelfFrameActivity;
import cn.prirator.magazinegirl.ui.SinaAttentionActivity;
import cn.prirator.magazinegirl.ui.UpdateDialogActivity;
import cn.prirator.magazinegirl.ui.ZineSetActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.NetCheckReceiver;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.yohoutils.Model.VersionBaseInfo;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * 主界面（Tab）
 */
public class MainFrameActivity extends ActivityGroup implements OnClickListener{
    
    /** 趋势标签 */
    private Button vBtnTrend;
    /**
     * Indicator image shown only while the trend tab is selected, toggled together with the
     * button's text color in clickToChangeStatus.
     */
    private ImageView vImgTrend;
    /** 趋势标签 */
    private LinearLayout vLayoutTrend;
    
    /** 杂志标签 */
    private Button vBtnZine;
    /**
     * Indicator image shown only while the magazine tab is selected.
     */
    private ImageView vImgZine;
    /** 杂志标签 */
    private LinearLayout vLayoutZine;
    
    /** 壁纸标签 */
    private Button vBtnWallpaper;
    /**
     * Indicator image shown only while the wallpaper tab is selected.
     */
    private ImageView vImgWallpaper;
    /** 壁纸标签 */
    private LinearLayout vLayoutWallpaper;
    
    /** 喜欢按钮 */
    private Button vBtnLike;
    /** 关注按钮 */
    private Button vBtnAttention;
    
    /**
     * Opens the settings screen as a separate activity and never changes the tab highlight.
     */
    private Button vBtnSetting;
    
    /** 当前的激活的页面Container */
    private FrameLayout vContainer;
    
    /** Activity管理器 */
    private LocalActivityManager mActivityManager;
    
    /** 网络改变接收器 */
    private NetCheckReceiver mNetCheckReceiver;
    
    /**
     * Version info kept by versionHandler across messages, so a later message without an obj still
     * uses the earlier value. It is passed to UpdateDialogActivity under the key "newVersion".
     */
    private VersionBaseInfo newVersionInfo;
    
    /** 趋势Activity的标签 */
    private final String FLAG_TREND = "trend";
    /** 杂志Activity的标签 */
    private final String FLAG_ZINE = "zine";
    /** 壁纸Activity的标签 */
    private final String FLAG_WALLPAPER = "wallpaper";
    
    /** 趋势页面的索引 */
    private final int INDEX_TREND = 0;
    /** 杂志页面的索引 */
    private final int INDEX_ZINE = 1;
    /** 壁纸页面的索引 */
    private final int INDEX_WALLPAPER = 2;
    
    /**
     * Id of the page in the container, stored as the layout id (trend, zine, wallpaper) or
     * btn_like whichever control was tapped. It starts at 0, so the first switch in onCreate
     * always loads a page.
     */
    private int mCurViewId = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_frame);
        // Registers this activity with Umeng analytics error reporting before the rest of the
        // setup runs.
        MobclickAgent.onError(this);
        vContainer = (FrameLayout) this.findViewById(R.id.content);
        // Must be set before activitySwitch, which starts every page through this manager.
        mActivityManager = this.getLocalActivityManager();
        
        // Both the tab buttons and their surrounding layouts send clicks to activitySwitch. Each
        // switch case accepts either id, so both behave the same.
        vBtnTrend = (Button) findViewById(R.id.btn_trend);
        vBtnTrend.setOnClickListener(this);
        vImgTrend = (ImageView) findViewById(R.id.img_trend);
        
        vBtnZine = (Button) findViewById(R.id.btn_zine);
        vBtnZine.setOnClickListener(this);
        vImgZine = (ImageView) findViewById(R.id.img_zine);
        
        vBtnWallpaper = (Button) findViewById(R.id.btn_wallpaper);
        vBtnWallpaper.setOnClickListener(this);
        vImgWallpaper = (ImageView) findViewById(R.id.img_wallpaper);

        vBtnLike = (Button) findViewById(R.id.btn_like);
        vBtnLike.setOnClickListener(this);
        vBtnAttention = (Button) findViewById(R.id.btn_attention);
        vBtnAttention.setOnClickListener(this);
        vBtnSetting = (Button) findViewById(R.id.btn_setting);
        vBtnSetting.setOnClickListener(this);
        
        vLayoutTrend = (LinearLayout) findViewById(R.id.trend);
        vLayoutTrend.setOnClickListener(layoutClickListener);
        vLayoutZine = (LinearLayout) findViewById(R.id.zine);
        vLayoutZine.setOnClickListener(layoutClickListener);
        vLayoutWallpaper = (LinearLayout) findViewById(R.id.wallpaper);
        vLayoutWallpaper.setOnClickListener(layoutClickListener);
        
        YohoEUtil.getScreenSize(MainFrameActivity.this);
        
        // Runs before the first page loads, so the receiver is registered and download status is
        // reset before any page reads it.
        init();
        // Shows the trend page first; its indicator becomes visible through clickToChangeStatus.
        activitySwitch(R.id.trend);
    }
    
    /**
     * 初始化
     */
    private void init(){
        registerBroadcast();
        // Resets the stored download thread status to paused at startup; finish does the same
        // before killing the process.
        DAOFactory.getIMagazineDAOInstance(getApplicationContext()).updateThreadStatusToPaused();
        new DeleteOldZineTask().execute();
        
        // Re-checks connectivity only when the cached flag says offline. The version check below
        // runs only if ConfigManager.isNetAvailable is true afterwards.
        if(!ConfigManager.isNetAvailable){
            PublicFunction.isNetworkAvailable(MainFrameActivity.this);
        }
        if(ConfigManager.isNetAvailable && ConfigManager.versionInfo != null){
            // Runs on a plain thread so the network check stays off the UI thread. It compares
            // against the current mVerCode and reports through versionHandler, which was created
            // on the main thread.
            CheckNewVersionThread checkThread = new CheckNewVersionThread(versionHandler, ConfigManager.versionInfo.mVerCode);
            Thread thread = new Thread(checkThread);
            thread.start();
        }
    }
    
    /**
     * 注册网络监听器
     */
    private void registerBroadcast(){
        // A new receiver is made each time, and onDestroy unregisters this same instance.
        mNetCheckReceiver = new NetCheckReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetCheckReceiver, filter);
    }
    
    /**
     * 取消注册网络监听器
     */
    private void unRegisterBroadcast(){
        // Valid only after registerBroadcast has run, which init guarantees from onCreate.
        unregisterReceiver(mNetCheckReceiver);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast();
    }
    
    /**
     * 延时后在后台删除不再属于用户的杂志文件
     */
    class DeleteOldZineTask extends AsyncTask<Void, Void, Void>{


        /**
         * Waits 500 ms, then deletes files off the UI thread. If the sleep is interrupted,
         * deletion is skipped for this launch.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
                deleteOldZines();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        
    }
    
    /**
     * A non-null msg.obj replaces the stored info. Only what == 0 with some info known raises the
     * notification; other codes, or no info at all, do nothing.
     */
    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj != null){
                newVersionInfo = (VersionBaseInfo) msg.obj;
            }
            if(newVersionInfo != null){
                switch (msg.what) {
                case 0:
                    showNotification();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        }
    };
    
    /**
     * Tapping the notification opens UpdateDialogActivity with the new version info, and
     * auto-cancel removes the notification after the tap.
     */
    public void showNotification(){
        NotificationCompat.Builder mBuilder =    
                new NotificationCompat.Builder(this)    
                .setSmallIcon(R.drawable.ic_launcher)    
                .setContentTitle(this.getText(R.string.app_name))    
                .setContentText(this.getText(R.string.zine_find_newversion))
                .setTicker(this.getText(R.string.zine_find_newversion));   
        Intent intent = new Intent(this, UpdateDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newVersion", newVersionInfo);
        intent.putExtras(bundle);
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the latest version info is always the one delivered.
        PendingIntent pendingIntent =PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);     
        mBuilder.setAutoCancel(true);
        
        NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
        // Notification id 0 replaces any earlier update notification instead of stacking another
        // one.
        mgr.notify(0,mBuilder.build());  
    }
    

    /**
     * Keeps local magazine files in line with the user's magazine ids in the database. With no
     * ids, null or empty, both Const.ZINE and Const.SOURCE are wiped. Otherwise each ZINE_SUFFIX
     * file in Const.SOURCE whose base name is not an owned id is deleted along with its folder.
     */
    private void deleteOldZines(){
        List<String> mDownIDS = new ArrayList<String>();
        List<String> mineMagazinesIDSFromDB = DAOFactory.getIMagazineDAOInstance(getApplicationContext()).findMineMagazineIds();
        File sourceDir = new File(Const.SOURCE);
        if (mineMagazinesIDSFromDB == null || mineMagazinesIDSFromDB.size() == 0){
            Log.v("tag", "deletestart--"+System.currentTimeMillis());
            FileUtil.delAllFile(Const.ZINE);
            FileUtil.delAllFile(Const.SOURCE);
            Log.v("tag", "deleteend--"+System.currentTimeMillis());

        } else {
            if (sourceDir.isDirectory()){
                File[] files = sourceDir.listFiles(new FilenameFilter() {
                    
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(ConfigManager.ZINE_SUFFIX);
                    }
                });
                for (File file : files){
                    String fileName = file.getName();
                    int index = fileName.lastIndexOf(".");
                    // Cuts the name at its last dot, so "m42.ext" becomes "m42", which is then
                    // looked up as a magazine id.
                    fileName = fileName.substring(0, index);
                    if (!mineMagazinesIDSFromDB.contains(fileName)){
                        file.delete();
                        // The unpacked folder shares the file's base name, for example Const.ZINE
                        // + "m42" for the file "m42.ext".
                        FileUtil.delFolder(Const.ZINE + fileName);
                    }
                }
            }
        }
        
    }
    
    /** 标签布局的点击监听 */
    private OnClickListener layoutClickListener = new OnClickListener(){
        // Layout clicks take the same path as button clicks.
        public void onClick(View v) {
            int id = v.getId();
            activitySwitch(id);
        }
    };
    
    
    @Override
    protected void onResume() {
        // Starts the Umeng analytics session; onPause ends it.
        MobclickAgent.onResume(this);
        super.onResume();
    }
    

    
    /**
     * 根据按钮的Id来Switch到相应的页面
     *
     * @param id
     */
    public void activitySwitch(int id) {
        Intent intent = new Intent();
        switch (id) {
        // 趋势界面
        case R.id.trend:
        case R.id.btn_trend://跳转到趋势
            // Skips reloading only when trend is already showing. After the like page, mCurViewId
            // is btn_like, so trend loads again.
            if(mCurViewId != R.id.trend && mCurViewId != R.id.btn_trend){
                intent.setClass(getApplicationContext(), PadFrameActivity.class);
                intent.putExtra("info", "info");
                // The like page's intent differs from this one only by mIsLike "1" instead of "0".
                intent.putExtra("mIsLike", "0");
                intent.putExtra("type", "0");
                startActivity(INDEX_TREND, FLAG_TREND, intent);
                mCurViewId = R.id.trend;
            }
            break;
        // 杂志界面
        case R.id.zine:
        case R.id.btn_zine://跳转到杂志
            if(mCurViewId != R.id.zine && mCurViewId != R.id.btn_zine){
                intent.setClass(getApplicationContext(), ShelfFrameActivity.class);
                startActivity(INDEX_ZINE, FLAG_ZINE, intent);
                mCurViewId = R.id.zine;
            }
            break;
        // 壁纸界面
        case R.id.wallpaper:
        case R.id.btn_wallpaper://跳转到壁纸
            if(mCurViewId != R.id.wallpaper && mCurViewId != R.id.btn_wallpaper){
                intent.setClass(getApplicationContext(), WallPaperActivity.class);
                startActivity(INDEX_WALLPAPER, FLAG_WALLPAPER, intent);
                // Logs only when the wallpaper page actually loads, not on repeat taps of the
                // selected tab.
                SystemLogUtils.writeLog(getApplicationContext(), "wallpaper", null);
                mCurViewId = R.id.wallpaper;
            }
            break;
         // 设置界面
        case R.id.btn_setting://跳转到设置
            // Setting, attention and login open as separate activities outside the container. They
            // never set mCurViewId, so these checks always pass.
            if(mCurViewId != R.id.btn_setting ){
                intent.putExtra("from", "main");
                intent.setClass(getApplicationContext(), ZineSetActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.btn_attention:
            if(mCurViewId != R.id.btn_attention){
                intent.setClass(getApplicationContext(), SinaAttentionActivity.class);
                intent.putExtra("from", "main");
                startActivity(intent);
            }
            break;
        case R.id.btn_like:
            if(mCurViewId != R.id.btn_like){
                // Without a logged-in user, the login screen opens and the early return skips
                // clickToChangeStatus, so tab highlights stay as they were.
                if (ConfigManager.getLoginUser() == null){
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("from", "main");
                    startActivity(intent);
                    return;
                }
                intent.setClass(getApplicationContext(), PadFrameActivity.class);
                intent.putExtra("info", "info");
                intent.putExtra("mIsLike", "1");
                intent.putExtra("type", "0");
                // Likes reuse the trend slot, so they replace the trend page in the container.
                // Because mCurViewId becomes btn_like, tapping trend afterwards reloads the trend
                // page.
                startActivity(INDEX_TREND, FLAG_TREND, intent);
                mCurViewId = R.id.btn_like;
            }
            break;
        default:
            break;
        }
        
        // Runs even when no page was reloaded. For setting and attention it changes nothing.
        clickToChangeStatus(id);
    }
    
    /**
     * 启动一个Activity
     * 
     * @param index
     * @param id
     * @param intent
     */
    private void startActivity(int index, String id, Intent intent) {
        View content = null;
            // Destroys any activity kept under this tag first, so the manager builds a fresh
            // instance with the new intent. This lets the like page and the trend page share the
            // trend slot.
            mActivityManager.destroyActivity(id, true);
            try {
                // If starting fails, content stays null and the page already on screen is kept.
                content = mActivityManager.startActivity(id, intent).getDecorView();
            } catch (Exception e) {
                e.printStackTrace();
            }

        if (content != null) {
            // The container holds only one page's decor view at a time.
            vContainer.removeAllViews();
            vContainer.addView(content);
        }
    }
    
    /**
     * 点击按钮改变按钮的状态
     *
     * @param id
     */
    private void clickToChangeStatus(int id){
    	// Attention and setting open outside the container, so the current highlight stays. For
    	// any other id, only the matching tab turns black with its indicator visible. For
    	// btn_like, all three tabs turn gray and the like button takes its black background.
    	if(id ==R.id.btn_attention||id ==R.id.btn_setting){
    		//不做任何保持操作
    	}
    	else{
    		  if (id == R.id.trend || id == R.id.btn_trend) {
	              vBtnTrend.setTextColor(getResources().getColor(R.color.black));
	              vImgTrend.setVisibility(View.VISIBLE);
              } else{
	              vBtnTrend.setTextColor(getResources().getColor(R.color.gray));
	              vImgTrend.setVisibility(View.INVISIBLE);
              }
              if (id == R.id.zine || id == R.id.btn_zine) {
	              vBtnZine.setTextColor(getResources().getColor(R.color.black));
	              vImgZine.setVisibility(View.VISIBLE);
              } else {
	              vBtnZine.setTextColor(getResources().getColor(R.color.gray));
	              vImgZine.setVisibility(View.INVISIBLE);
              }
              if (id == R.id.wallpaper || id == R.id.btn_wallpaper) {
	              vBtnWallpaper.setTextColor(getResources().getColor(R.color.black));
	              vImgWallpaper.setVisibility(View.VISIBLE);
              } else {
	              vBtnWallpaper.setTextColor(getResources().getColor(R.color.gray));
	              vImgWallpaper.setVisibility(View.INVISIBLE);
              }
              if (id == R.id.btn_like) {
                  vBtnLike.setBackgroundResource(R.drawable.common_like_black);
              } else {
                  vBtnLike.setBackgroundResource(R.drawable.common_like_block);
              }
          }
    }

    @Override
    public void onClick(View v) {
        // Button clicks go through the same activitySwitch path as layout clicks.
        int id = v.getId();
        activitySwitch(id);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng session started in onResume.
        MobclickAgent.onPause(this);
    }
    
    /**
     * True for five seconds after the first back press; while true, back is passed on to default
     * handling.
     */
    private boolean mCanFinish = false;
    /**
     * Created once on first use and then reused for every reset task.
     */
    private Timer mTimer = null;
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a back key-down outside the window is caught. It shows a toast, sets the flag and
        // returns true to consume the event. A second press within five seconds falls through to
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !mCanFinish) {
            Toast.makeText(getApplicationContext(), R.string.quit_again, Toast.LENGTH_SHORT).show();
            mCanFinish = true;
            if (mTimer == null){
                mTimer = new Timer();
            }
            TimerTask timeTask = new TimerTask() {
                
                @Override
                public void run() {
                    mCanFinish = false;
                }
            };
            // The timer thread clears the flag after 5000 ms. For example, presses at 0 s and 3 s
            // exit, while presses at 0 s and 6 s show the toast twice.
            mTimer.schedule(timeTask, 5000);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void finish() {
        // shutdownNow interrupts running downloads before their status is saved as paused.
        ExecutorService excutorService = DownloadThreadPool.getInstance().getPool();
        if (excutorService != null && !excutorService.isShutdown()){
            excutorService.shutdownNow();
        }
        MagazineManager manager = MagazineManager.getInstance();
        manager.setContext(getApplicationContext());
        manager.updateThreadStatusToPaused();
        super.finish();
        // Killing the process after super.finish also ends the timer thread and any other
        // background threads.
        android.os.Process.killProcess(android.os.Process.myPid()); 
    }

}
