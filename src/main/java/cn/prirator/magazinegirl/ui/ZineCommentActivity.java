/*
 * Shows the comment list for one item whose fid arrives in the intent extras, and lets a logged-in
 * user post text or voice comments and delete their own. A locally cached Comment is shown first,
 * then CommentInfoTask reloads from CommentManager when a network is up. A voice post starts on
 * long press: AudioUtil records while a Timer posts ticks to handler, which counts maxLength down
 * from 90. Release, or the count reaching zero, calls upTouch, which stops recording and publishes
 * or queues the clip offline. Loads, posts and deletes each rewrite the serialized cache under
 * Const.COMMENT_PATH as uid_fid_comment.bin and reset the adapter, and finish returns
 * commentCounts to the caller.
 */
package cn.prirator.magazinegirl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.controller.CommentManager;
import cn.prirator.magazinegirl.model.Comment;
import cn.prirator.magazinegirl.model.Messages;
import cn.prirator.magazinegirl.model.ResultInfo;
import cn.prirator.magazinegirl.model.UploadFile;
import cn.prirator.magazinegirl.model.User;
import cn.prirator.magazinegirl.util.CacheUtils;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.widget.AsyncImageView;
import cn.prirator.magazinegirl.widget.AudioImageView;
import cn.prirator.magazinegirl.widget.AudioUtil;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.Logger;
import cn.yohoutils.StorageUtil;
import cn.yohoutils.SystemUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * @Description: 评论详情Activity
 */
public class ZineCommentActivity extends Activity implements View.OnClickListener {

	//文字投稿布局
	private LinearLayout mWordDialog = null ;
	private ImageButton mVoiceBtn = null ;
	private EditText mEditContent = null ;
	private YohoRefreshListView vComListview = null ;
	private Button mSend = null ;
	
	//录音条布局
	private LinearLayout mVoiceDialog = null ;
	private ImageButton mTbtn = null ;
	private Button mInputBtn = null ;
	private ImageButton vImageBackBtn;
	private RelativeLayout buttonLayout = null ;
	private TextView vVoice = null ;
	/**
	 * StartNum and EndNum are the index range passed to both the local cache lookup and the server
	 * request.
	 */
	private static final int StartNum = 0;
	private static final int EndNum = 99;
	
	/**
	 * Message code for one countdown tick sent from the recording Timer to handler.
	 */
	private final int MSG_WHAT_PARAMS = 1;
	/**
	 * Largest volume value reported while recording, raised in the MineHandler built by getVoice.
	 */
	private long max = 0;
	/**
	 * startTime and endTime bracket one press on the record button; upTouch treats a press under
	 * 1500 ms as too short.
	 */
	private long startTime;
	private long endTime;
	private AudioUtil audio_util = null ;
	private Timer timer = null ;
	private WindowManager manager ;
	private final int MAX_AUDIO_LENGTH = 90;
	/**
	 * Seconds of recording left, counted down once per tick; the recorded length is
	 * MAX_AUDIO_LENGTH minus this, so 12 ticks leave 78 and give a 12-second clip.
	 */
	private int maxLength = MAX_AUDIO_LENGTH;
	private int mRecordTime; //用户录音时间
	private String mRecordUrl; //用户录音文件路径
	private String mRadioTime; //用户录音时长
	/**
	 * Set before each CommentInfoTask run so its onPostExecute closes the pull-to-refresh header.
	 */
	private boolean mIsRefreshViewShow = false;
	private String fid;
	private String partnerId;
	private ShowMessageAdapter adapter = null;
	private Messages mMessages = null;
	/**
	 * Comment whose list is serialized to the cache file after a successful delete or publish.
	 */
	private Comment mComment ;
	private String uid;
	/**
	 * List backing the adapter; adapter position 0 is the refresh header, so row p maps to index p
	 * - 1.
	 */
	private List<Messages> commentList = null ;
	private Toast toast;
	/**
	 * Count sent back through finish; it stays null until a server load or a delete sets it.
	 */
	private String commentCounts ;
	private User user = null;
	/**
	 * Replaced by getVoice on every long press and handed to the new AudioUtil, which reports
	 * volume through it.
	 */
	public MineHandler mHandler;
	private CommentManager commentManager;
	/**
	 * True while a deleteTask runs, so a second long press shows a toast instead of opening
	 * another delete dialog.
	 */
	private boolean mIsDeleteing = false;
	
	/**
	 * Touch tracking for the swipe-to-close gesture in dispatchTouchEvent.
	 */
	private float mDownX = 0;
	private float mUpX = 0;
	private float mDownY = 0;
	private float mUpY = 0;
	private long mStartTime = 0;
	/**
	 * Sum of per-move offsets from the down point; it is only logged.
	 */
	private int mTotaldx = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zine_comment);
		// findViews must run first because init and setListeners use the views it looks up.
		findViews();
		init();
		setListeners();
	}

	private void findViews() {
        vImageBackBtn = (ImageButton) findViewById(R.id.set_back);
		mWordDialog = (LinearLayout) this.findViewById(R.id.edit_word) ;
		mVoiceBtn =(ImageButton) this.findViewById(R.id.voice) ;
		mEditContent = (EditText) this.findViewById(R.id.edit) ;
		mSend = (Button) this.findViewById(R.id.send) ;
		mVoiceDialog = (LinearLayout) this.findViewById(R.id.edit_voice) ;
		mTbtn =(ImageButton) this.findViewById(R.id.word) ;
		mInputBtn = (Button) this.findViewById(R.id.record_input_btn) ;
		vComListview = (YohoRefreshListView) this.findViewById(R.id.comment_list);
		// Inflated with no parent, so it is not part of the activity layout; setDockView shows it
		// as a separate window while recording.
		buttonLayout = (RelativeLayout) LayoutInflater.from(ZineCommentActivity.this).inflate(R.layout.audiobutton, null) ;
		vVoice = (TextView) buttonLayout.findViewById(R.id.text_voice) ;
		ImageView vImage = (ImageView) buttonLayout.findViewById(R.id.image);
		vImage.setBackgroundResource(R.drawable.content_commend_voice_bg);
		// 音量条布局以此 id 为对齐锚点
		vImage.setId(33);
	}
		
	private void init() {
		// Custom toast that upTouch shows when a press is too short to keep the recording.
		toast = new Toast(getApplicationContext());
		View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_toast, null);
		toast.setDuration(200);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		commentManager = CommentManager.getInstance();
		commentList = new ArrayList<Messages>();
		// The adapter starts without data until the cached or server list arrives.
		adapter = new ShowMessageAdapter(getApplicationContext(), null);
		vComListview.setAdapter(adapter);
		// The launching intent must carry extras with fid; partnerId is copied onto every posted
		// comment.
		Bundle bundle = getIntent().getExtras();
		fid = bundle.getString("fid");
		partnerId = bundle.getString("partnerId");
		// With nobody logged in, uid and user stay null and the cache lookup below runs with a
		// null uid.
		if(ConfigManager.getLoginUser()!=null){
		   uid=ConfigManager.getLoginUser().getmUser().getmUserID();
		   this.user = ConfigManager.getLoginUser().getmUser();
		}
		// The cached copy fills the list at once, before the network reload finishes.
		mComment = commentManager.getCommentLocalData(uid, fid, StartNum, EndNum);
		if(mComment !=null){
		   commentList = mComment.getList();
		   adapter.setDataSource(commentList);
		   // Selecting position 1 scrolls past the refresh header at position 0.
		   vComListview.setSelection(1);
		}
		// A server reload starts only when a network is connected; otherwise the user just sees a
		// toast.
		if (yohoIsNetworkAvailable()) {
			mIsRefreshViewShow = true;
			new CommentInfoTask().execute();
		} else {
			yohoNoNetDialogShow();
		}
		// Keeps the send button enabled only while the text box has content.
		mEditContent.addTextChangedListener(editWatcher);
	}
	
	private void setListeners() {
		vImageBackBtn.setOnClickListener(this);
		mVoiceBtn.setOnClickListener(this) ;
		mTbtn.setOnClickListener(this) ;
		mSend.setOnClickListener(this) ;
		
		buttonLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		mInputBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mInputBtn.setText(R.string.releasetofinish);
				
				// getVoice must run before the AudioUtil is built so that AudioUtil receives the
				// fresh handler that resizes the volume bar.
				getVoice() ;
				audio_util = new AudioUtil(mHandler);
				if(audio_util == null){
					audio_util = new AudioUtil(ZineCommentActivity.this.getApplicationContext()) ;
					audio_util.stopPlay();
				}else{
					audio_util.stopPlay();
				}
				// Recording starts before the countdown so the first tick already has audio under
				// way.
				audio_util.startRecord();
				timer = new Timer();
				// Each recording restarts the 90-second countdown.
				maxLength = MAX_AUDIO_LENGTH;
				// 每秒递减剩余录音时长
				timer.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = MSG_WHAT_PARAMS;
						handler.sendMessage(message);
					}
				}, 500, 1000);
				// Shows the volume overlay centred on screen; upTouch removes it.
				setDockView(buttonLayout,Gravity.CENTER) ;
				return false;
			}
		});
		
		mInputBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Press start time, compared with the release time in upTouch.
					startTime = System.currentTimeMillis();
					// Hides a short-press toast left over from the previous attempt.
					toast.cancel();
					break;
				case MotionEvent.ACTION_UP:
					Log.v("", "==========ACTION_UP=========");
					endTime = System.currentTimeMillis();
					mInputBtn.setText(R.string.zine_comment_click);
					// Each release ends the recording; if the countdown already ended it, upTouch
					// finds audio_util null and returns.
					upTouch() ;
					break;
				default:
					break;
				}
				// Returning false lets the button's own handling run, which is what fires the
				// long-click listener.
				return false;
			}
												
		});
		
		vComListview.setonRefreshListener(new YohoRefreshListView.OnRefreshListener() {             
			@Override
			public void onRefresh() {
				// Offline, the header is scrolled away and a toast shown instead of loading.
				if(!yohoIsNetworkAvailable()){
					vComListview.setSelection(1);
					yohoNoNetDialogShow();
				}else{
					 mIsRefreshViewShow = true;
	                 new CommentInfoTask().execute();
				}
			}
		});
		
		vComListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Login state is read again here because the user may have logged in after init.
				if (ConfigManager.getLoginUser() != null) {
					uid = ConfigManager.getLoginUser().getmUser().getmUserID();
					user = ConfigManager.getLoginUser().getmUser();
				}
				// Reloads the cached list so the position maps to the same data the delete task
				// will use.
				mComment = commentManager.getCommentLocalData(uid, fid,
						StartNum, EndNum);
				if (mComment != null) {
					commentList = mComment.getList();
				}
				if (commentList != null && commentList.size() >= position) {
					if (mIsDeleteing) {
						Toast.makeText(getApplicationContext(),
								R.string.in_delete, Toast.LENGTH_SHORT).show();
					} else {
						if (user == null) {
							Toast.makeText(ZineCommentActivity.this,
									R.string.warn_login, Toast.LENGTH_SHORT)
									.show();
							Bundle b = new Bundle();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									LoginActivity.class);
							intent.putExtras(b);
							startActivity(intent);
						}
						// 列表首项为下拉刷新头，数据下标需减一
						if (commentList.get(position - 1).getUid().equals(uid)) {
							deleteDialog(position - 1).show();
						}
					}

				}
				return false;
			}
			
		});
	}
	
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		// Login state is refreshed on every click, so a login made in LoginActivity counts at
		// once.
		if(ConfigManager.getLoginUser()!=null){
			uid=ConfigManager.getLoginUser().getmUser().getmUserID();
			user = ConfigManager.getLoginUser().getmUser();
		}
		
		switch (id) {
		case R.id.set_back:
			this.finish();
			overridePendingTransition(R.anim.zine_left_in,
						R.anim.zine_right_out);
			break;
		// Switches to the voice panel and hides the keyboard; without a login it opens
		// LoginActivity instead.
		case R.id.voice:
			if(user == null){
				Toast.makeText(this, R.string.warn_login,
						Toast.LENGTH_SHORT).show();
				Bundle b = new Bundle();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}else{
				mWordDialog.setVisibility(View.GONE) ;
				mVoiceDialog.setVisibility(View.VISIBLE) ;
				YohoEUtil.hideKeyboard(mEditContent);
			}
			
			break ;
		// Send needs a login and a non-blank trimmed text; a blank one shows the prompt toast and
		// stops.
		case R.id.send :
			if(user == null){
				Toast.makeText(this, R.string.warn_login,
						Toast.LENGTH_SHORT).show();
				Bundle b = new Bundle();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}else{
				Editable edit = null;
				edit = mEditContent.getText() ;
				if(edit == null){
					Toast.makeText(getApplicationContext(), R.string.input_comment_content,Toast.LENGTH_SHORT).show() ;
					return ;
				}
				String content = edit.toString() ;
				if (null == content) {
					Toast.makeText(getApplicationContext(), R.string.input_comment_content, Toast.LENGTH_SHORT).show();
					return ;
				}
				String strEdit = content.trim();
				if (null == strEdit || strEdit.length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.input_comment_content,Toast.LENGTH_SHORT).show() ;
					return ;
				}
				YohoEUtil.hideKeyboard(mEditContent);
				// Online the comment is published now; offline it is queued with CacheUtils, shown
				// at the top, and the box is cleared.
				if(yohoIsNetworkAvailable()){
					new PublishCommentTask(false).execute();
				}else{
					cacheCommentData(false);
					mEditContent.setText("");
				}
				
			}
			
			break ;
		// Switches back from the voice panel to the text panel.
		case R.id.word:
			mWordDialog.setVisibility(View.VISIBLE) ;
			mVoiceDialog.setVisibility(View.GONE) ;
			break ;
		default:
			break;
		}
	}

	/**
	 * Builds a comment from the logged-in user's avatar and nickname for the offline queue, so a
	 * login is required before calling. A voice comment gets type "2" and an upload entry for
	 * mRecordUrl; a text comment gets type "0" with the trimmed text.
	 */
	private void cacheCommentData(boolean isVoice){
		List<UploadFile> uploadFiles = null;
		Messages msg=new Messages();
		msg.setFid(fid);
		msg.setPartnerId(partnerId);
		String avatar=ConfigManager.getLoginUser().getmUser().getmAvatar();
		String name=ConfigManager.getLoginUser().getmUser().getmUserNickname();
		msg.setAvatar(avatar);
		msg.setName(name);
		// Time is stored in seconds; bindView multiplies it by 1000 to format it.
		msg.setTime(String.valueOf(System.currentTimeMillis() / 1000));
		if(isVoice){
			uploadFiles=new ArrayList<UploadFile>();
			if (mRecordUrl != null && !"".equals(mRecordUrl)) {
				msg.setAudioTime(mRadioTime);
				msg.setType("2");
				UploadFile zinefile = new UploadFile();
				zinefile.setmType("voice");
				zinefile.setmFilePath(mRecordUrl);
				uploadFiles.add(zinefile);
			}
		}else{
			String textContent = mEditContent.getText().toString().trim();
			if (textContent != null && !"".equals(textContent)) {
				msg.setContent(textContent);
				msg.setType("0");
			}
		}
		// change copies the type-specific fields and fills in uid.
		Messages newMessages = change(msg);
		// Queued together with its upload files, and then shown in the list at once.
		CacheUtils.addCacheCommentData(newMessages, uploadFiles);
		updateList(newMessages, uploadFiles);
	}
	
	/**
	 * Puts a new comment at index 0 so it appears at the top, reloading the cached list first if
	 * none is held yet.
	 */
	private void updateList(Messages newMessages,List<UploadFile> uploadFiles) {
		if(commentList == null){
			mComment = commentManager.getCommentLocalData(uid,fid, StartNum, EndNum);
			commentList = mComment.getList();
		}
		commentList.add(0, newMessages);
		adapter.setDataSource(commentList);
		adapter.notifyDataSetChanged();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same slide animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zine_left_in,
					R.anim.zine_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the handler that receives volume readings during recording and resizes vVoice to
	 * match.
	 */
	public void getVoice() {
		mHandler = new MineHandler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg) ;
				Bundle b = msg.getData();
				// Volume arrives as the "currentValue" int in the message data, under what code 1.
				int currentValue = b.getInt("currentValue");
				switch (msg.what) {
					case 1:
						if (currentValue > max) {
							max = currentValue;
						}
						// 按当前音量调整音量条高度
						int width_max = SystemUtil.px2dip(ZineCommentActivity.this, 110);
						int width_min = SystemUtil.px2dip(ZineCommentActivity.this, 40);
						// Height grows linearly from width_min: at currentValue 10000 it is
						// width_max / 2 + width_min, and at 20000 it is width_max + width_min.
						int hight = currentValue * width_max / 20000 + width_min;
						RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
								buttonLayout.getWidth()-vVoice.getLeft(), hight);
						// Aligns the bar to the bottom-left of the image view given id 33 in
						// findViews.
						lp.addRule(RelativeLayout.ALIGN_BOTTOM, 33) ;
						lp.addRule(RelativeLayout.ALIGN_LEFT,33) ;
						lp.setMargins(10, 0, 0, 10);
						vVoice.setLayoutParams(lp);
						break;
					default:
						break;
				}
		
			};
		};
	}
	
	/**
	 * Ends a recording, called on button release and by handler once the countdown reaches zero.
	 * It stops AudioUtil, removes the overlay and cancels the Timer. It publishes the clip only if
	 * the countdown ran out or the press lasted at least 1500 ms.
	 */
	public void upTouch() {
		 // At the end of the countdown the button is still held, so the press is not too short.
		 if (maxLength != 0 && endTime - startTime < 1500) {
			 toast.show();
			 mRecordUrl = null;
		 }
		// A null audio_util means no recording is running, so a second call for the same recording
		// returns here.
		if (audio_util != null) {
			mRecordUrl = audio_util.stopRecord() ;
			// Cleared so that the release after an automatic stop does nothing.
			audio_util = null;
		} else {
			return;
		}
		if (mRecordUrl != null) {
			if (buttonLayout != null) {
				// manager is set only by setDockView, so the overlay is removed only after it has
				// been added.
				if (manager!=null) {
					buttonLayout.setVisibility(View.GONE);
					mInputBtn.setText(R.string.zine_comment_click);
					// removeView throws if the overlay is not attached, and that exception is only
					// logged.
					try {
						manager.removeView(buttonLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (timer!=null) {
						timer.cancel();
					}
					timer = null;
				}
			}
			// Example: released after 3 s with maxLength 87, the clip is published with length 3;
			// released after 1 s, nothing is sent.
			if(maxLength==0 || (endTime - startTime) >= 1500){
				mRecordTime = MAX_AUDIO_LENGTH - maxLength;
				mRadioTime = String.valueOf(mRecordTime);
				if(buttonLayout!=null){
					buttonLayout.setVisibility(View.GONE);
				}
				// Offline the clip is queued through cacheCommentData and a network toast is
				// shown.
				if (yohoIsNetworkAvailable()) {
					new PublishCommentTask(true).execute();
				}else {
					cacheCommentData(true);
					yohoNoNetDialogShow();
				}
			}
		}

	}
		
	@Override
    public void finish() {
		Intent intent=new Intent();
		intent.putExtra("commentCounts",commentCounts);
		setResult(RESULT_OK, intent);
    	if(audio_util == null){
			audio_util = new AudioUtil(this.getApplicationContext()) ;
			audio_util.stopPlay();
		}else{
			audio_util.stopPlay();
		}
    	super.finish();
    }
	
	/**
	 * Runs on the main thread, where it counts recording time down and ends the recording when
	 * time runs out.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_PARAMS:
				// One second used per tick.
				maxLength--;
				// 录音时长用尽时自动结束录音
				if (maxLength == 0) {
					if(timer!=null){
						timer.cancel();
					}
					// When time runs out the Timer stops, and 500 ms later message 2 calls upTouch
					// as if the button were released.
					handler.sendEmptyMessageDelayed(2, 500);
				}
				break;
			case 2:
				upTouch();
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Adds the view as its own application window of wrap-content size. It is not focusable, so
	 * key input stays with the activity.
	 */
	private void setDockView(View view,int gravity) {
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, 
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                PixelFormat.TRANSLUCENT);
        p.gravity = gravity;
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }
        manager.addView(view, p);

    }
	
	/**
	 * Makes a fresh Messages from source, copying text only for type "0" and audio length plus the
	 * current mRecordUrl only for type "2".
	 */
	public Messages change(Messages source){
		Messages msg=new Messages();
		msg.setCommentId(source.getCommentId());
		msg.setName(source.getName());
		msg.setAvatar(source.getAvatar());
		msg.setTime(source.getTime());
		msg.setFid(source.getFid());
		msg.setPartnerId(source.getPartnerId());
		msg.setType(source.getType());
		if("0".equals(source.getType())){
			msg.setContent(source.getContent());
		}
		if("2".equals(source.getType())){
			msg.setAudioTime(source.getAudioTime());
			msg.setVoice(mRecordUrl);
		}
		// Fills uid if a login happened after it was last read, so the stored comment carries its
		// owner's id for the delete check.
		if(ConfigManager.getLoginUser()!=null && uid ==null){
			user=ConfigManager.getLoginUser().getmUser();
			if (user != null)
				uid = user.getmUserID();
		}
		msg.setUid(uid);
		msg.setCuid(source.getCuid());
		return msg;
	}

	/**
	 * Shows the offline toast when no network is connected.
	 */
	protected void checkNetWorkStatus() {
		if (!yohoIsNetworkAvailable()) {
			yohoNoNetDialogShow();
		}
	}
	
	
	/**
	 * True only when an active network exists, reports connected, and is in the CONNECTED state.
	 */
	protected boolean yohoIsNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
			if (networkinfo != null) {
				if (networkinfo.isConnected()) {
					if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Shows a toast, not a dialog.
	 */
	protected void yohoNoNetDialogShow() {
		Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * position is already an index into commentList, with the header row taken off by the caller.
	 */
	protected Dialog deleteDialog(int position) {
		 final int location = position;
		 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 dialog.setTitle(R.string.remind);
		 dialog.setMessage(R.string.delete_comment);
		 dialog.setCancelable(true);
		 dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	 	 @Override
		 public void onClick(DialogInterface dialog, int which) {
			new deleteTask(location).execute();
		 }
	 });
	 dialog.setNegativeButton(R.string.cancel, null);
	 return dialog.create();
	 }
	
	/**
	 * Deletes one comment on the server, then removes it from the shown list and rewrites the
	 * cache file.
	 */
	private class deleteTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgress;
		private boolean isSuccess = false;
		private int location;

		public deleteTask(int location) {
			this.location = location;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the main thread before the background work starts, and cleared in
			// onPostExecute whether or not the delete worked.
			mIsDeleteing = true;
			mProgress = ProgressDialog.show(ZineCommentActivity.this, "",
					getResources().getString(R.string.in_delete));
			mProgress.setCancelable(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ResultInfo<String> info = null;
			// An index outside the list skips the server call and reports failure.
			if (commentList != null && commentList.size() > location) {
				info = commentManager.deleteComment(
						commentList.get(location).getCommentId(), fid);
				isSuccess = info.isSuccess();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (audio_util == null) {
					audio_util = new AudioUtil(
							ZineCommentActivity.this.getApplicationContext());
					audio_util.stopPlay();
				} else {
					audio_util.stopPlay();
				}
				// On success the row is removed locally and the count, cache file and adapter are
				// brought in line with the shortened list.
				commentList.remove(location);
				if(commentList == null){
					mComment = commentManager.getCommentLocalData(uid, fid, StartNum, EndNum);
				}
				if (mComment == null) {
					mComment = new Comment();
				}
				mComment.setList(commentList);
				commentCounts = String.valueOf(commentList.size());
				// Same cache path as CommentInfoTask and PublishCommentTask use.
				String localPath = Const.COMMENT_PATH + uid + "_" + fid + "_"
						+ "comment.bin";
				StorageUtil.SerializeToFile(mComment, localPath);
				adapter.setDataSource(commentList);
				Toast.makeText(ZineCommentActivity.this,
						R.string.delete_comment_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(ZineCommentActivity.this,
						R.string.delete_comment_fail, Toast.LENGTH_SHORT)
						.show();
			}
			if (mProgress != null) {
				mProgress.dismiss();
			}
			mIsDeleteing = false;
		}
	}
	
	/**
	 * Fetches the comment list from the server, reverses it, keeps it as the shown list and
	 * serializes it as the cache.
	 */
	private class CommentInfoTask extends AsyncTask<Void,Void,Comment>{
		
		/**
		 * This field hides the activity's mComment inside the task.
		 */
		private Comment mComment=null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Comment doInBackground(Void... params) {
			mComment = commentManager.getShowCommentList(String.valueOf(StartNum), String.valueOf(EndNum), fid);
			return mComment;
		}
		
		@Override
		protected void onPostExecute(Comment result) {
			if (result != null) {
				List<Messages> commentList = result.getList();
				// Reverses the server list in place, so the saved cache is stored in display
				// order.
				Collections.reverse(commentList);
				// Kept for updateList, which puts a comment queued offline on top of this list.
				ZineCommentActivity.this.commentList = commentList;
				// The server's count becomes the value finish returns.
				commentCounts = result.getCount();
				// 缓存数据到本地
				String localPath = Const.COMMENT_PATH + uid + "_" + fid
						+ "_" + "comment.bin";
				result.setList(commentList);
				StorageUtil.SerializeToFile(result, localPath);
				// An empty list shows nothing new, only the offline toast if the network dropped
				// meanwhile.
				if (commentList != null) {
					if (commentList.size() > 0) {
						adapter.setDataSource(commentList);
						vComListview.setSelection(1);
					} else if (!yohoIsNetworkAvailable()) {
						yohoNoNetDialogShow();
					}
				}
				
				if (mIsRefreshViewShow) {
					vComListview.onRefreshComplete();
				}
				super.onPostExecute(result);
			} else if (mIsRefreshViewShow) {
				// A failed load ends the refresh too.
				vComListview.onRefreshComplete();
			}
		}
		
	}
	
	/**
	 * Sends one text or voice comment, then shows it at the top at once and starts a fresh server
	 * reload.
	 */
	private class PublishCommentTask extends AsyncTask<Void,Void,ResultInfo<String>>{

		private boolean isVoice = false;
		private List<UploadFile> uploadFiles;

		public PublishCommentTask(boolean isVoice) {
			this.isVoice = isVoice;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread because it reads the EditText. For a voice post the recording
			// path sets the type to "2" and adds the file for upload.
			mMessages=new Messages();
			mMessages.setFid(fid);
			mMessages.setPartnerId(partnerId);
			String avatar=ConfigManager.getLoginUser().getmUser().getmAvatar();
			String name=ConfigManager.getLoginUser().getmUser().getmUserNickname();
			mMessages.setAvatar(avatar);
			mMessages.setName(name);
			mMessages.setTime(String.valueOf(System.currentTimeMillis() / 1000));
			String textContent = mEditContent.getText().toString().trim();
			if (textContent != null && !"".equals(textContent)) {
				mMessages.setContent(textContent);
				mMessages.setType("0");
			}
			uploadFiles=new ArrayList<UploadFile>();
			// A voice post turns the type into "2" even if the text box also holds text.
			if (isVoice && mRecordUrl != null && !"".equals(mRecordUrl)) {
				mMessages.setAudioTime(mRadioTime);
				mMessages.setType("2");
				UploadFile zinefile = new UploadFile();
				zinefile.setmType("voice");
				zinefile.setmFilePath(mRecordUrl);
				uploadFiles.add(zinefile);
			}
			
			super.onPreExecute();
		}

		@Override
		protected ResultInfo<String> doInBackground(Void... params) {
			// Publishes the message with its upload files in the background.
			return commentManager.publishComment(mMessages, uploadFiles);
		}
		
		@Override
		protected void onPostExecute(ResultInfo<String> result) {
			if (result != null) {
				boolean isSuccess = result.isSuccess();
				if (isSuccess) {
					// The logged flag is "Y" for a voice comment and "N" for text, written
					// together with fid.
					String statistics = "N";
					if (isVoice) {
						statistics = "Y";
					}
					SystemLogUtils.writeLog(
							getApplicationContext(),
							"comment",
							new String[] { fid, statistics });
					
					// Falls back to the cached copy, or to an empty Comment, when none is held
					// yet.
					if (mComment==null) {
					   mComment = commentManager.getCommentLocalData(uid, fid, StartNum, EndNum);
					}
					if (mComment == null) {
						mComment = new Comment();
					}
					List<Messages> list = mComment.getList();
					Messages msg = change(mMessages);
					if (list == null) {
						list = new ArrayList<Messages>();
					}
					// The new comment goes on top and the cache is saved before the reload
					// replaces the list with the server's.
					list.add(0, msg);
					// Kept for updateList, so a comment queued offline before the reload lands
					// goes on top of this one.
					commentList = list;
					String localPath = Const.COMMENT_PATH + uid + "_" + fid + "_" + "comment.bin";
					StorageUtil.SerializeToFile(mComment, localPath);
					adapter.setDataSource(list);
					new CommentInfoTask().execute();
					// Clears the text box and the recording path so the next post starts empty.
					mEditContent.setText("");
					mRecordUrl = null;
				} else {
					// A failed post shows the server's fail text; a null result does nothing.
					Toast.makeText(getApplicationContext(), result.getFailInfo(), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
			
		}
	}
		
	private class ShowMessageAdapter extends EfficientAdapter<Messages> {
		/**
		 * Position whose voice clip is shown as playing; it starts at 0.
		 */
		private int currentPlay;
		
		public ShowMessageAdapter(Context context) {
			super(context);
		}

		public ShowMessageAdapter(Context context, List<Messages> dataSource) {
			super(context, dataSource);
		}

		@Override
		@SuppressLint("NewApi")
		protected void bindView(View view, final Messages item, final int position) {
			final ViewHolder holder = (ViewHolder) view.getTag();

			String avatar = item.getAvatar();
			String name = item.getName();
			String type = item.getType();
			String time = item.getTime();
			String content = item.getContent();
			String audioTime = item.getAudioTime();
			final String voice = item.getVoice();

			// Loads the avatar, with a default drawable shown meanwhile.
			holder.vAvatarImg.setSource(avatar, R.drawable.shared_defaut_avatar, false);
			holder.vName.setText(name);
			// time must be numeric seconds; it becomes milliseconds for formatting.
			String commentTime = YohoEUtil.getDisplayTime(SystemUtil
					.getFormatTime(
							Long.parseLong(time) * 1000,
							null));
			holder.vTime.setText(commentTime);
			
			// Type "0" shows text; any other type is shown as a voice clip.
			if ("0".equals(type)) {
				holder.vTxtContent.setText(content);
				holder.vTxtContent.setVisibility(View.VISIBLE);
				holder.vRecordContent.setVisibility(View.GONE);
			} else {
				// Adds a closing double quotation mark after the audio length.
				holder.vRecordContent.setAudioTime(audioTime + "\u201D");
				holder.vRecordContent.setImageDrawable(R.drawable.shared_soundpase_icon);
				holder.vRecordContent
				.setBackgroundDrawable(R.drawable.comment_load_voice);
				holder.vRecordContent.setTextSize(15);
				holder.vRecordContent.setType("oval");
				// Only the row at currentPlay shows status 2; every other row shows 0.
				if (this.currentPlay == position) {
					holder.vRecordContent.setStatus(2);
				} else {
					holder.vRecordContent.setStatus(0);
				}
				holder.vTxtContent.setVisibility(View.GONE);
				holder.vRecordContent.setVisibility(View.VISIBLE);
				holder.vRecordContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a different clip makes it current and shows status 2; tapping
						// the current one shows 0. Either way startPlayUrl is called with that
						// clip's url.
						if (currentPlay != position) {
							currentPlay = position;
							holder.vRecordContent
							.setStatus(2);
						} else {
							holder.vRecordContent
							.setStatus(0);
						}
						holder.vRecordContent.startPlayUrl(voice,
								currentPlay);
					}
				});

			}
		}

		@Override
		protected int getItemLayout() {
			return R.layout.activity_zine_comment_item ;
		}

		@Override
		protected void initView(View view) {
			// Builds the holder once per row view and keeps it in the tag for bindView.
			if (view.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vAvatarImg = (AsyncImageView) view.findViewById(R.id.avator);
				holder.vName = (TextView) view.findViewById(R.id.name);
				holder.vTime = (TextView) view.findViewById(R.id.time);
				holder.vTxtContent = (TextView) view.findViewById(R.id.text_contemt);
				holder.vRecordContent = (AudioImageView) view
						.findViewById(R.id.record_contemt);
				view.setTag(holder);
			}
		}
		
		private class ViewHolder {
			AsyncImageView vAvatarImg;
			TextView vName;
			TextView vTime;
			TextView vTxtContent;
			AudioImageView vRecordContent;
		}
	}
	
	private TextWatcher editWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any character, even a space, enables send; the send handler trims before checking.
			int iCount = s.length();
			if (iCount > 0) {
				mSend.setEnabled(true);
			} else {
				mSend.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		public void afterTextChanged(Editable s) {
		}

	};
	
	/**
	 * Plain Handler subclass; getVoice replaces its handleMessage with the volume-bar update.
	 */
	public class MineHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg) ;
		}
	};
	
	/**
	 * Watches every touch for a fast right swipe that closes the page, then passes the event on as
	 * usual.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX(0);
			mDownY = ev.getY(0);
			mStartTime = System.currentTimeMillis();
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_UP:
			{
				mUpX = ev.getX(0);
				mUpY = ev.getY(0);
				// A swipe counts as horizontal when the x offset is larger than the y offset.
				long time = System.currentTimeMillis() - mStartTime;
				int X_offset = (int)(mUpX - mDownX);
				int Y_offset = (int)(mUpY - mDownY);
				// 向右快速滑动时关闭页面
				if(Math.abs(X_offset) > Math.abs(Y_offset)){
					float speed = 0;
					if (time > 0) {
						speed = (float)X_offset / time;
					}
					// Speed is pixels per ms times 10000: 120 px in 100 ms gives 12000, above
					// 8000, so the page closes even though 120 is under 150.
					int iSpeed = (int)(speed * 10000);
					if(X_offset > 150 || iSpeed > 8000){
						finish();
						overridePendingTransition(0, R.anim.zine_right_out);
						return super.dispatchTouchEvent(ev);
					}else if(X_offset < -150 || iSpeed < -8000){
						return super.dispatchTouchEvent(ev);
					}
				}
				// Moves under 15 px both ways are treated as taps.
				if(Math.abs(Y_offset) < 15 && Math.abs(X_offset) < 15){
					return super.dispatchTouchEvent(ev);
				}
				super.dispatchTouchEvent(ev);
				return super.dispatchTouchEvent(ev);
			}
		default:
			super.dispatchTouchEvent(ev);
			break;
		// dx is measured from the down point, not from the last move, so the running total grows
		// faster than the finger moves.
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX(0);
			int dx = (int)(x - mDownX);
			float y = ev.getY(0);
			int dy = (int)(y - mDownY);
			mTotaldx += dx;
			if(Math.abs(dx) > Math.abs(dy)){
				Logger.i("s", "mTotaldx:" + mTotaldx);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
