/*
 * Shows a page either as a dimmed floating box or as a full-screen window, chosen by the "from"
 * extra, and closes it with a slide-out animation when the user taps the back button, presses the
 * back key or swipes right. onCreate sets the content view before calling the superclass and then
 * resizes the window. dispatchTouchEvent keeps the touch start point and the latest point in the
 * four coordinate fields across calls, so it can tell horizontal moves from vertical ones.
 */
package cn.prirator.magazinegirl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;

public class InstagramActivity extends BaseActivity {

    private ImageButton backBtn;

    /**
     * x1 and y1 hold the point of the last ACTION_DOWN, and x2 and y2 hold the latest point. They
     * persist between dispatchTouchEvent calls.
     */
    int x1 = 0;
    int x2 = 0;
    int y1 = 0;
    int y2 = 0;

    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_instagram_attention);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
        // The usable height leaves out the status bar.
        int screenHeight = YohoZineApplication.SCREEN_H - YohoZineApplication.StatusBarHeight;
        int screenWidth = YohoZineApplication.SCREEN_W;

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // With "main", the window takes 60% of the height and 70% of the width with a 0.7 dim
        // behind it. For example, 1000 by 720 gives 600 by 504. Any other value, including null,
        // fills the area with no dim.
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
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
            }
        });
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            x1 = (int) ev.getX();
            y1 = (int) ev.getY();
            // falls through to also record the current position
        case MotionEvent.ACTION_MOVE: {
            x2 = (int) ev.getX();
            y2 = (int) ev.getY();
            int dx = Math.abs(x2 - x1);
            int dy = Math.abs(y2 - y1);
            // A horizontal move is consumed here and never reaches the child views, while vertical
            // moves go on to super. On ACTION_DOWN, dx and dy are both 0, so the down event always
            // passes through.
            if (dx > dy) {
                return true;
            }
            break;
        }

        case MotionEvent.ACTION_UP: {
            x2 = (int) ev.getX();
            y2 = (int) ev.getY();
            int dx = Math.abs(x2 - x1);
            int dy = Math.abs(y2 - y1);
            // a mostly horizontal swipe to the right closes the page
            if (dx - dy > 60 && x1 < x2) {
                finish();
                // The 0 means no enter animation for the page revealed underneath.
                overridePendingTransition(0, R.anim.zine_right_out);
                return true;
            }
            break;
        }
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
