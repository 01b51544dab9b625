/*
 * Collects free-text reader feedback and sends it in the background through
 * MagazineManager.sendReaderFeedback. onCreate sizes the window: with "from" equal to "main" it
 * becomes a dimmed box of 70% width and 60% height, otherwise it fills the screen below the status
 * bar. The send button is enabled only while the text has non-blank content; sending checks the
 * network flag, prefixes a device-dependent version string and shows a spinner until a result
 * toast. Leaving with unsent text asks for confirmation through PublicDialog.
 */
package cn.prirator.magazinegirl.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.widget.PublicDialog;

import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class ZineReaderFeedbackActivity extends BaseActivity implements  OnClickListener {

	private String mContent;
	private String from;
	private MagazineManager mManager;
	private EditText vEditText;
	private ImageButton vImageBackBtn;
	private ImageButton vImageSendBtn;

	private SendReaderFeedbackTask mSendReaderFeedbackTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate runs, so the views exist while the base class's
		// onCreate runs.
		setContentView(R.layout.activity_zine_reader_feedback);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		Intent intent = getIntent();
		if(intent != null){
			from = intent.getStringExtra("from");
		}

		// Height excludes the status bar; a 1920 screen with a 60 bar gives 1860, and the "main"
		// case then uses 1116.
		int wh = YohoZineApplication.SCREEN_H - YohoZineApplication.StatusBarHeight;
		int ww = YohoZineApplication.SCREEN_W;
		WindowManager.LayoutParams p= getWindow().getAttributes();
		// Calling equals on the literal keeps a missing "from" extra from throwing; it just takes
		// the full-screen branch.
		if("main".equals(from)){
			p.height = (int)(wh * 0.6);
			p.width = (int)(ww * 0.7);
			p.alpha = 1.0f;     //设置本身透明度
			p.dimAmount = 0.7f;     //设置黑暗度
		}else{
			p.height = wh;
			p.width = ww;
			p.alpha = 1.0f;     //设置本身透明度
			p.dimAmount = 0.0f;     //设置黑暗度
		}

		getWindow().setAttributes(p); //设置生效
		
    } 

	@Override
	protected void init() {
		mManager = MagazineManager.getInstance();
	}

	@Override
	protected void findViews() {
		vImageBackBtn = (ImageButton) findViewById(R.id.imagebtnback);
		vImageSendBtn = (ImageButton) findViewById(R.id.imagebtn_send);
		vEditText = (EditText) findViewById(R.id.edit_feedback);
		// Stays disabled until the TextWatcher sees non-whitespace text.
		vImageSendBtn.setEnabled(false);
	}

	@Override
	protected void setListeners() {
		vImageBackBtn.setOnClickListener(this);
		vImageSendBtn.setOnClickListener(this);
		vEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only text keeps the button disabled.
				if (s != null && s.toString().trim().length() > 0) {
					vImageSendBtn.setEnabled(true);
				} else {
					vImageSendBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {	
		int vId = v.getId();	
		switch (vId) {
		case R.id.imagebtnback: // 返回
			this.finishActivity();
			this.overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
			break;
		case R.id.imagebtn_send:
			// No network means a toast and return before any text is read or task started.
			if (!ConfigManager.isNetAvailable) {
				Toast.makeText(getApplicationContext(), R.string.zine_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			mContent = vEditText.getText().toString();
			// Blank text is rejected here as well as by the TextWatcher.
			if (mContent == null || "".equals(mContent.trim())) {
				Toast.makeText(getApplicationContext(), "请先填写反馈内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// A fresh task per press, since an AsyncTask instance can be executed only once.
			mSendReaderFeedbackTask = new SendReaderFeedbackTask();
			mSendReaderFeedbackTask.execute();
			break;
		}
	
	}
	
	public void finishActivity(){
		String content = vEditText.getText().toString();
		// Non-blank text opens a confirmation; only the positive button's listener finishes the
		// activity.
		if(content != null && !"".equals(content.trim())){
			TextView textView = new TextView(this);
			textView.setTextSize(16);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setText(R.string.zine_set_cancel_edit);
			final PublicDialog dialog = new PublicDialog(this, textView,
					true, true, false);
			dialog.setDailogTitle(R.string.remind);
			dialog.setPositiveButtonText(R.string.ok);
			dialog.setNegativeButtonText(R.string.cancel);
			dialog.setPositiveButtonClickClicklistener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ZineReaderFeedbackActivity.this.finish();
					ZineReaderFeedbackActivity.this.overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
				}
			});
			dialog.show();
		}else{
			finish();
			this.overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
		}
	}
	
	
	
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) {	
        boolean flag = false;
        switch (keyCode){  
        // Back is always consumed and routed through finishActivity so the discard prompt applies.
        case KeyEvent.KEYCODE_BACK:
        	finishActivity();
            flag = true;  
            break;  
        default:  
            flag=super.onKeyDown(keyCode, event);
        }
        return flag;  
    }
	 
	 class SendReaderFeedbackTask extends AsyncTask<Void, Void, Boolean>{
		 private ProgressDialog dialog;
		 private String sendContent;
		 @Override
			protected void onPreExecute() {
				String feedbackPre;
				// The prefix, picked by device type with the version name and a trailing space, is
				// placed in front of mContent.
				if(YohoEUtil.isAPadDevice(getApplicationContext())){
					feedbackPre = getString(R.string.zine_feedback_pre, YohoZineApplication.VERNAME) + " ";
				}else{
					feedbackPre = getString(R.string.zine_feedback_hd, YohoZineApplication.VERNAME) + " ";
				}
				// Built on the UI thread, so doInBackground reads only this field.
				sendContent = feedbackPre + mContent;
				
				dialog = new ProgressDialog(ZineReaderFeedbackActivity.this);
				dialog.setCancelable(true);  
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("发送中...");  
			    dialog.show();
			}
		 
		 @Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the UI thread; the Boolean result goes to onPostExecute.
				return mManager.sendReaderFeedback(sendContent);
			}
		 
		 @Override
			protected void onPostExecute(Boolean result) {
				 if(dialog != null){
					 dialog.dismiss();
				 }
				 // Success finishes the activity; failure keeps the screen and text for another
				 // try.
				 if(result){
					 finish();
					 Toast.makeText(getApplicationContext(), R.string.zine_feedback_success, Toast.LENGTH_SHORT).show();
				 }else{
					 Toast.makeText(getApplicationContext(), R.string.zine_feedback_fail, Toast.LENGTH_SHORT).show();
				 }
			}
	 }
	 
	 @Override
		public void onPause() {
			super.onPause();
			// Umeng analytics session tracking paired with onResume.
			MobclickAgent.onPause(this);
		}

		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
	
}
