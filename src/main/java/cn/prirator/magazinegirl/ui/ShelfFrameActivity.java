/*
 * Hosts the magazine shelf: one content area shows either the recommend/library fragment or the
 * user's own magazines fragment, chosen by a radio group, under a title bar with a back button and
 * a delete/done toggle. onCreate looks up the views, hands the activity to the shared
 * MagazineManager and, when the database holds magazine IDs and the network is up, validates them
 * on a background thread. Touches are inspected before dispatch so that a long rightward swipe
 * closes the shelf on non-pad devices. The back button, back key and swipe all leave through
 * finish(), which logs the time since onCreate stamped SystemLogUtils.magazine_starttime.
 */
package cn.prirator.magazinegirl.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.ui.fragment.ZineMineFragment;
import cn.prirator.magazinegirl.ui.fragment.ZineRecAndLibFragment;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.YohoEUtil;

import java.util.List;

/**
 * 书架主页面
 */
public class ShelfFrameActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private Context mContext;

    private ImageButton vImageBtnBack; // 返回键

    private ImageButton vImageBtnDeleteAndDone; // 删除/完成

    private MagazineManager mManager;

    /**
     * Loaded once in onCreate and then read by the validation thread; when it is null or empty, no
     * validation is started.
     */
    private List<String> mAllIds; // 存于DB中的所有杂志ID

    private ValidateMagazinesThread mValidateMagazinesThread;

    /**
     * Position and time of the last ACTION_DOWN; ACTION_UP measures the swipe against these
     * values.
     */
    private float mDownX = 0;

    private float mUpX = 0;

    private float mDownY = 0;

    private float mUpY = 0;

    private long mStartTime = 0;

    /**
     * Sum over move events of each event's offset from the down point, not of the step since the
     * previous move.
     */
    private int mTotaldx = 0;

    /**
     * Static, so every instance shares this tap count: odd means delete mode and even means normal
     * mode. resetSwitcher puts it back to 0 when the mine tab opens.
     */
    private static int switcher;

    private RadioGroup vRadioGroup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shelfmain);

        // findViews must run before init and setListeners, because both of them use the buttons
        // and radio group it looks up.
        findViews();

        init();

        setListeners();
        
        Log.v("tag", "tag--onCreate");
        // 启动一个线程 校验所有杂志及其状态
        mAllIds = mManager.getAllIdsFromDB();
        // Validation is skipped when the database has no IDs or there is no network; otherwise
        // validateMagazines runs on a plain thread instead of the UI thread.
        if (mAllIds != null && mAllIds.size() > 0
                && PublicFunction.isNetworkAvailable(this)) {
            mValidateMagazinesThread = new ValidateMagazinesThread();
            Thread thread = new Thread(mValidateMagazinesThread);
            thread.start();
        }
        
        // Start of the reading session; finish() subtracts this value to log the elapsed time.
        SystemLogUtils.magazine_starttime = System.currentTimeMillis();
    }

    private void findViews() {
        vImageBtnBack = (ImageButton) findViewById(R.id.back_imagebtn);
        vImageBtnDeleteAndDone = (ImageButton) findViewById(R.id.delete_done_imagebtn);
        vRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
    }

    private void init() {

        // 获取单例MagazineManager对象
        mManager = MagazineManager.getInstance();

        // 与ShelfFrameActivity设置成与mManager相同的全局上下文
        mContext = ShelfFrameActivity.this;
        // The manager is a singleton, and each new shelf activity passes itself in here.
        mManager.setContext(mContext);
        // On pads the back button is hidden, and the swipe-to-close in dispatchTouchEvent is off
        // too, which leaves the back key as the way out.
        if(YohoEUtil.isAPadDevice(getApplicationContext())){
        	vImageBtnBack.setVisibility(View.GONE);
        }
        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
        // The library fragment is shown first. It is tagged with its simple class name so that
        // addOrReplaceFragment can find it again by that tag.
        ft.add(R.id.content, new ZineRecAndLibFragment(),
                ZineRecAndLibFragment.class.getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
    }

    private void setListeners() {
        vRadioGroup.setOnCheckedChangeListener(this);
        
        vImageBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShelfFrameActivity.this.finish();
                ShelfFrameActivity.this.overridePendingTransition(R.anim.zine_left_in,R.anim.zine_right_out);
            }
        });

        vImageBtnDeleteAndDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finds the mine fragment by the tag addOrReplaceFragment gave it; the calls below
                // need that fragment to exist.
                ZineMineFragment fragment = (ZineMineFragment) ShelfFrameActivity.this
                        .getSupportFragmentManager().findFragmentByTag(
                                ZineMineFragment.class.getSimpleName());
                // Each tap flips the mode. From 0, the first tap gives 1 (delete mode, done icon).
                // The second gives 2, and 2 % 2 is 0 (normal mode, delete icon).
                switcher++;
                switch (switcher % 2) {
                case 0:
                    fragment.setNeedDeleted(false);
                    vImageBtnDeleteAndDone
                            .setImageResource(R.drawable.selector_delete_ico);
                    break;
                case 1:
                    fragment.setNeedDeleted(true);
                    vImageBtnDeleteAndDone
                            .setImageResource(R.drawable.selector_done_btn_bg);
                    break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("tag", "tag--onResume");
      	 Log.v("onresue", "setExitTasksEarly---shelfonResume");
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    // 处理滑动事件
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sees every touch before the views do, to detect a rightward swipe; every event except
        // the one that closes the shelf still goes to super. getAction is not masked, so
        // multi-pointer actions fall to the default branch.
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            float newXmove = event.getX(0);
            int dx = (int) (newXmove - mDownX);
            float newYmove = event.getY(0);
            int dy = (int) (newYmove - mDownY);
            mTotaldx += dx;
            break;
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX(0);
            mDownY = event.getY(0);
            mStartTime = System.currentTimeMillis();
            return super.dispatchTouchEvent(event);
        case MotionEvent.ACTION_UP:
            mUpX = event.getX(0);
            mUpY = event.getY(0);
            long timeInterval = System.currentTimeMillis() - mStartTime;
            int X_offset = (int) (mUpX - mDownX);
            int Y_offset = (int) (mUpY - mDownY);
            // Only horizontally dominant gestures count. Example: down at (100, 400) and up at
            // (300, 440) give X_offset 200 and Y_offset 40, so the gesture is horizontal, and 200
            // > 150 closes the shelf. A leftward swipe has a negative offset and never closes it.
            if (Math.abs(X_offset) > Math.abs(Y_offset)) {
                float speed = 0.0f;
                if (timeInterval > 0) {
                    speed = (float) X_offset / timeInterval;
                }
                speed *= 10000;
                if (X_offset > 150 && !YohoEUtil.isAPadDevice(getApplicationContext())) { // 右滑退出书架
                    finish();
                    // Returning true consumes the up event, so the views under the finger do not
                    // receive it.
                    overridePendingTransition(0, R.anim.zine_right_out);
                    return true;
                }
            }
            if (Math.abs(Y_offset) < 15 && Math.abs(X_offset) < 15) {
                return super.dispatchTouchEvent(event);
            }
        default:
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private class ValidateMagazinesThread implements Runnable {

        @Override
        public void run() {
            // Runs on the thread started in onCreate, using the ID list loaded there.
            mManager.validateMagazines(mAllIds, ShelfFrameActivity.this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment newFragment = null;
        String fragmentName = null;
        // Without a network this only shows a toast; the tab still switches.
        if (!ConfigManager.isNetAvailable) {
            Toast.makeText(mContext, R.string.zine_network_error,
                    Toast.LENGTH_SHORT).show();
        }
        switch (checkedId) {
        case R.id.radio_library:
            // Leaving the mine tab hides the delete/done button.
            vImageBtnDeleteAndDone.setVisibility(View.GONE);
            newFragment = new ZineRecAndLibFragment();
            fragmentName = ZineRecAndLibFragment.class.getSimpleName();
            break;
        case R.id.radio_mine:
            vImageBtnDeleteAndDone
                    .setImageResource(R.drawable.selector_delete_ico);
            // Opening the mine tab restores the delete icon and resets the counter, so the new
            // fragment starts out of delete mode.
            resetSwitcher();
            newFragment = new ZineMineFragment();
            fragmentName = ZineMineFragment.class.getSimpleName();
            break;
        }
        // A new fragment is built on every change, but addOrReplaceFragment reuses an existing one
        // with the same tag if it finds one. If checkedId matches neither tab, a null fragment and
        // a null tag are passed on.
        addOrReplaceFragment(newFragment, fragmentName);
    }

    private void addOrReplaceFragment(Fragment newFragment, String fragmentName) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // There are three cases. If the container is empty, the new fragment is added. If a
        // fragment with this tag already exists, it is swapped back in with no new back-stack
        // entry. Otherwise the container is replaced with the new fragment and a back-stack entry
        // is pushed.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            // 看是否重复出现过
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    fragmentName);
            if (fragment != null) {
                ft.replace(R.id.content, fragment, fragmentName);
                ft.commit();
            } else {
                ft.replace(R.id.content, newFragment, fragmentName);
                ft.addToBackStack(null);
                ft.commit();
            }
        } else {
            ft.add(R.id.content, newFragment, fragmentName);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
    
    public static void resetSwitcher(){
    	switcher = 0;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity at once instead of popping the fragment back stack that init
        // and addOrReplaceFragment add entries to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShelfFrameActivity.this.finish();
            ShelfFrameActivity.this.overridePendingTransition(R.anim.zine_left_in,R.anim.zine_right_out);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void finish() {
        // Logging is skipped when the start time is -1. Otherwise the elapsed milliseconds are
        // written: a start at 1000 and a finish at 61000 log "60000".
        if(SystemLogUtils.magazine_starttime != -1L){
            long time = System.currentTimeMillis()-SystemLogUtils.magazine_starttime;
            SystemLogUtils.writeLog(this, "magazineReading", new String[]{time+""});
        }
		super.finish();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
