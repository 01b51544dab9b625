/*
 * Displays one article in a WebView and lets the reader move to the items next to it in the list.
 * init reads the launching intent and the list and position left in YohoZineApplication.mHashMap,
 * then clears the map. It renders the item's full content, a cached FragmentContent from disk, or
 * content fetched by showWebView. loadHtmlData swaps remote image URLs for the local files that
 * domJieXi queued for download, and fills the font and video sizes into mHtmlHead. nextPage and
 * previousPage put the list and the new position back into the shared map and restart this
 * activity. Touch gestures, like, comment and share actions run through AsyncTasks, and finish
 * hands mNoLikeCount back to the caller.
 */
package cn.prirator.magazinegirl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.YohoFragmentManager;
import cn.prirator.magazinegirl.model.ContentInfo;
import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.model.FragmentContent;
import cn.prirator.magazinegirl.model.ResultInfo;
import cn.prirator.magazinegirl.util.CacheUtils;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.NetWorkUtil;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.yohoutils.Logger;
import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.sdk.android.util.BitmapHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FragmentContentActivity extends Activity {
	
	/**
	 * Starts as "collection" and is replaced by the "type" extra. It picks the visit log event in
	 * init and which local liked list LikeFragmentAsyncTask updates.
	 */
	private String mType = "collection";
	/**
	 * Set by downLoadImage only when its destination is path. The mail and WeChat shares read it
	 * to decide whether the local share image can be used directly.
	 */
	private boolean isDownFinish = false;
	/**
	 * Comes from the "fid" extra, but is overwritten by the list item's id when a list was passed.
	 */
	private String fid;
	/**
	 * Holds the last value given to setCommentCount. On phones a left swipe opens the comments
	 * only while it is above 0.
	 */
	private int mCount = 0;
	private String partnerId;
	/**
	 * Turns true when a vertical pull reaches its 150 px limit and false when the pull returns to
	 * 0. ACTION_UP reads it to decide whether to page.
	 */
	private boolean canNextPage =false;
	
	/**
	 * Request code for ZineCommentActivity, matched in onActivityResult to update the badge.
	 */
	private static final int REQUEST_COMMENT = 0x0;
	/**
	 * checkSupportWeixinShare allows the WeChat share only when getWXAppSupportAPI returns at
	 * least this value.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final int THUMB_SIZE = 150;
	
    public static final int SHOWIMAGE = 0x0;
    /**
     * Passed with encoding to loadDataWithBaseURL together with the formatted page.
     */
    final String mimeType = "text/html";
    final String encoding = "utf-8";
    
	/**
	 * Set from the fetched ContentInfo and copied into the FragmentBaseInfo that getFragmentInfo
	 * builds.
	 */
	private boolean liked;
	/**
	 * mShareImage, mShareContent, mShareWeiXin and mShareTitle are filled only by showWebView.
	 * Until it returns they are null.
	 */
	private String mShareImage;
	private String mShareContent;
	private String mShareTitle;
	/**
	 * Comes from the content's thumb. For banner launches it serves as both the WeChat page URL
	 * and the thumbnail source.
	 */
	private String mShareWeiXin;
	/**
	 * Passed on unchanged to the next and previous pages. When it is "1", a successful like or
	 * unlike also adds or removes the item in the local liked list.
	 */
	private String mIsLike;
	
	/**
	 * Format template with six placeholders in this order: content font size, date font size,
	 * title font size, video width, video height and the body HTML. The stopMedia script it
	 * defines is called from onDestroy.
	 */
	private final String mHtmlHead = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
			"<meta name=\"viewport\" content=\"width=device-width,target-densitydpi=device-dpi," +
			"initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=no\"/>" +
			"<style>body{padding-left:7px;padding-right:5px;font-family:\"Helvetica\";}" +
               "#ezine_content{line-height:1.5em;color:#404040;font-size:%dpx;}" +
               ".publish_date{float:right;font-size:%dpx;color:#999999;height:20px;}" +
               ".clear{clear:both;display:block;height:0;visibility:hidden;overflow:hidden;}" +
               ".title{font-size:%dpx;color:#000000;font-weight:bold;}img{margin: 0 auto;display: block;}p{overflow:hidden;}.iphone_only{display:none;}.flash_video{width:%dpx;height:%dpx;margin:0 auto;display:block;}</style>" +
               "<script language=\"javascript\" type=\"text/javascript\">" +
		            "function stopMedia() {" +
		            	"var audios = document.getElementsByTagName(\"audio\");" +
		            	"for (var i = audios.length - 1; i >= 0; i--) {" +
		            		"audios[i].pause();} " +
		            	"var videos = document.getElementsByTagName(\"video\");" +   
		            	"for (var i = videos.length - 1; i >= 0; i--) {" +       
		            	"videos[i].pause();}" +
		            "}" +
		            "</script>" +
		       "</head><body>%s</body></html>";

	/**
	 * Directory for the article's inline images. domJieXi appends each image's file name to it.
	 */
	private String fragmentPath;
	/**
	 * File holding the serialized FragmentContent for the current fid. init reads it and domJieXi
	 * rewrites it.
	 */
	private String fragmentContentPath;
	
	/**
	 * Shared list used for the neighbour headers, for paging and for updating liked lists. It is
	 * null when the activity was opened with only a fid.
	 */
	private List<FragmentBaseInfo> mFragmentListInfo;
	/**
	 * Either the list item at mPos, or a stand-alone item built by getFragmentInfo when a button
	 * needs one and none was passed.
	 */
	private FragmentBaseInfo mFragmentInfo;
	/**
	 * Holds the HTML and the map from remote image URL to local file. loadHtmlData uses that map
	 * to rewrite image sources.
	 */
	private FragmentContent mContent;
	
	private IWXAPI api;
	
	/**
	 * Local file for the share image: the id's last path segment plus ".jpg" under the share
	 * directory.
	 */
	private String path;

	private YohoFragmentManager mYohoFragmentManager;
	
	private LinearLayout mLayout;
	private TextView mTextView;
	private ProgressBar mProgressBar;
	private ImageButton backBtn;
	private ImageButton shareBtn;
	private WebView mWebView;
	private RelativeLayout vCommentLayout;
	private TextView vCount;
	private CheckBox vLike;
	
	/**
	 * First-run overlay. It is hidden on the first touch and never shown on pads.
	 */
	private RelativeLayout vGuideLayout = null;
	
	/**
	 * upLayout and downLayout are the header and footer revealed when the reader pulls past the
	 * top or bottom of the content. The image and text views below show the neighbouring items'
	 * arrows, titles and times.
	 */
	private RelativeLayout upLayout;
	private RelativeLayout downLayout;
	private ScrollView scrollLayout;
	private  ImageView upImage;
	private ImageView downImage;
	private TextView titleUp;
	private TextView titleDown;
	private TextView timeUp;
	private TextView timeDown;
	
	/**
	 * Adds each move's offset from the down point and is never reset. It is only written to the
	 * log.
	 */
	private int mTotaldx;
	
	/**
	 * Created on the first showShareDialog call and reused after that.
	 */
	private PopupWindow vPopwindow=null;
	
	private boolean mIsPad=false;
	private RelativeLayout vBottomlayout;
	private Button vBtnLeft;
	private Button vBtnRight;
	/**
	 * Index of the shown item in mFragmentListInfo. It defaults to 0 when no "pos" was passed.
	 */
	private int mPos=0;
	
	/**
	 * True when the activity was opened with a "fid" extra. The WeChat share then uses
	 * mShareWeiXin and mShareTitle instead of the list item's fields.
	 */
	private boolean isBanner=false;
	/**
	 * Static, so it survives across the pages opened by nextPage/previousPage. It counts net unlikes
	 * (never below 0), which the liked lists take off their next page's offsets, and is reset
	 * whenever a page finishes.
	 */
	private static int mNoLikeCount = 0 ;
	/**
	 * The result is always RESULT_OK. The "noLikeCount" extra is added only when the count is
	 * non-zero, and the count is cleared after it has been copied into the intent.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		if(mNoLikeCount !=0){
			intent.putExtra("noLikeCount", mNoLikeCount);
		}
		setResult(RESULT_OK, intent);
		mNoLikeCount =0;
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_COMMENT:
			if (resultCode == RESULT_OK && data != null) {
				// The count arrives as a string and is parsed with 0 as the fallback. A comment page
				// that got no count (offline) sends none, and the badge keeps its own.
				String commentCounts = data.getStringExtra("commentCounts");
				if (commentCounts != null)
					setCommentCount(commentCounts);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * WeChat is registered first. findView must run before init and setListener, because both of
	 * those use the views it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		mYohoFragmentManager = YohoFragmentManager.getInstance();
		setContentView(R.layout.activity_fragment_web);
		findView();
		init();
		setListener();
	}
	
	/**
	 * The two paging buttons are looked up inside vBottomlayout, the bar that init shows only on
	 * pads.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void findView() {
		mTextView = (TextView)findViewById(R.id.nodata);
		mProgressBar = (ProgressBar)findViewById(R.id.loading);
		mLayout = (LinearLayout)findViewById(R.id.layout_blank);
		backBtn =(ImageButton)findViewById(R.id.back);
		shareBtn =(ImageButton)findViewById(R.id.share_btn);
		mWebView = (WebView) findViewById(R.id.webcontent);
		vCommentLayout = (RelativeLayout)findViewById(R.id.commentLayout);
		vCount = ( TextView)findViewById(R.id.count);
		vLike = ( CheckBox)findViewById(R.id.check_like);
		vGuideLayout = (RelativeLayout)findViewById(R.id.guideLayout);
		upLayout = (RelativeLayout)findViewById(R.id.up_Layout);
		downLayout = (RelativeLayout)findViewById(R.id.down_Layout);
		scrollLayout = (ScrollView)findViewById(R.id.contentScrollView);
		upImage = (ImageView)findViewById(R.id.up_moveimage);
		downImage = (ImageView)findViewById(R.id.down_moveimage);
		titleUp = (TextView)findViewById(R.id.content_title_up);
		titleDown = (TextView)findViewById(R.id.content_title_down);
		timeUp = (TextView)findViewById(R.id.content_time_up);
		timeDown = (TextView)findViewById(R.id.content_time_down);
		vBottomlayout = (RelativeLayout)findViewById(R.id.bottomlayout);
		vBtnLeft =(Button) vBottomlayout.findViewById(R.id.bottomLeft);
		vBtnRight = (Button)vBottomlayout.findViewById(R.id.bottomRight);
		
	}

	@SuppressLint("SetJavaScriptEnabled") private void init() {
		// The guide shows until the SLIDER_LEFT preference holds 1, which the guide's touch
		// listener saves.
		int isShowed = StorageUtil.getIntDataFromSharedPreferences(
				getApplicationContext(), ConfigManager.FIRST_SHOW_FILE,
				ConfigManager.SLIDER_LEFT);
		if (isShowed != 1 && !YohoEUtil.isAPadDevice(getApplicationContext())) {
			vGuideLayout.setVisibility(View.VISIBLE);
		}else{
			vGuideLayout.setVisibility(View.GONE);
		}
		mIsPad =YohoEUtil.isAPadDevice(this);
		if(mIsPad){
			vBottomlayout.setVisibility(View.VISIBLE);
		}else{
			vBottomlayout.setVisibility(View.GONE);
		}
		
		// JavaScript is enabled so that stopMedia and the article's own scripts can run, and the
		// wide viewport lets the viewport meta tag in mHtmlHead take effect.
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setLightTouchEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setPluginState(WebSettings.PluginState.ON);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportZoom(false);
		webSetting.setBuiltInZoomControls(true);
		Intent intent = getIntent();
		fragmentPath = Const.ZINE_FRAGMENTCONTENT + "images" + File.separator;
		if (intent.hasExtra("fid")) {
			fid = intent.getStringExtra("fid");
		}
		if (intent.hasExtra("type")) {
			mType=intent.getStringExtra("type");
		}
		if (intent.hasExtra("mIsLike")) {
			mIsLike = intent.getStringExtra("mIsLike");
		}
		// A "fid" extra on its own marks a banner launch. In that case the share path and the
		// comment count are prepared right away from the extra.
		if (fid != null && !"".equals(fid)) {
			path = Const.ZINE_FRAGMENT_SHARE + fileNameOf(fid) + ".jpg";
			new GetCommentAsyncTask(fid).execute();
			isBanner = true;
		}
		if(YohoZineApplication.mHashMap.containsKey("fragmentList")){
			if (YohoZineApplication.mHashMap.containsKey("pos")) {
				mPos = (Integer) YohoZineApplication.mHashMap.get("pos");
			}
			mFragmentListInfo = (List<FragmentBaseInfo>) YohoZineApplication.mHashMap
					.get("fragmentList");
			if(mFragmentListInfo!=null){
				// mPos must be a valid index into the list, because get throws otherwise.
				mFragmentInfo = mFragmentListInfo.get(mPos);
				if(mFragmentInfo!=null){
					// Fills the header with the previous item. Publish times are seconds and are
					// multiplied by 1000 for formatting. An unparsable time leaves the -1 marker,
					// so the time view stays empty.
					int prePos=mPos - 1;
					if(prePos>=0){
						FragmentBaseInfo preFInfo = mFragmentListInfo.get(prePos);
						titleUp.setText(preFInfo.getTitle());
						long time=-1;
						try {
							time = Long.parseLong(preFInfo.getPublishTime());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if(time!=-1){
							String UpTime = YohoEUtil.getFeatureDisplayTime(SystemUtil.getFormatTime(time*1000, null), "feature");
							timeUp.setText(UpTime);
						}
					}
					int nextPos=mPos +1;
					// prePos < size-2 is the same test as nextPos < size. For example, with 5
					// items and mPos 3, prePos is 2 and 2 < 3, so item 4 fills the footer. With
					// mPos 4 there is no footer item.
					if(prePos<mFragmentListInfo.size()-2){
						FragmentBaseInfo nextInfo = mFragmentListInfo.get(nextPos);
						titleDown.setText(nextInfo.getTitle());
						long time=-1;
						try {
							time = Long.parseLong(nextInfo.getPublishTime());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if(time!=-1){
							String downTime = YohoEUtil.getFeatureDisplayTime(SystemUtil.getFormatTime(time*1000, null), "feature");
							timeDown.setText(downTime);
						}
					}
				}
			}
		}
		// Cleared after reading, so a later launch that passes no list cannot pick up this one.
		YohoZineApplication.mHashMap.clear();
		
		String fullContent = null;
		// For a launch from a list, the item's id replaces fid. The visit is logged, the cached
		// FragmentContent is loaded from disk when the file holds one, and the comment count is
		// fetched.
		if (mFragmentInfo != null) {
			fid = mFragmentInfo.getFid();
			if (this.mType.equals("collection")) {
				SystemLogUtils.writeLog(this, "visitFeature", new String[] { fid });
			} else if (this.mType.equals("fragment")) {
				SystemLogUtils.writeLog(this, "visitNews", new String[] { fid });
			}
			
			partnerId =  mFragmentInfo.getPartnerId();
			fullContent =  mFragmentInfo.getFullcontent();
			path = Const.ZINE_FRAGMENT_SHARE + fileNameOf(fid) + ".jpg";
			vLike.setChecked( mFragmentInfo.isLiked());
			String commentCount = mFragmentInfo.getCommentCount();
			setCommentCount(commentCount);
			fragmentContentPath = Const.ZINE_FRAGMENTCONTENT + "content"+ File.separator + fileNameOf(fid);
			Object obj = StorageUtil.FileToObject(fragmentContentPath);
			if (obj instanceof FragmentContent) {
				mContent = (FragmentContent) obj;
			}
			new GetCommentAsyncTask(fid).execute();
		}

		// Rendering order. If the list item carries full content that differs from the cache (or
		// there is no cache), a new FragmentContent is built, domJieXi queues its images and saves
		// it, and the content is shown. If it matches the cache, it is shown with the cached image
		// map.
		if (fullContent != null && fullContent.length() > 0) {
			if (mContent == null || mContent.getContent() == null || !fullContent.equals(mContent.getContent())) {
				mContent = new FragmentContent();
				mContent.setContent(fullContent);
				Logger.v("fullContent", fullContent);
				ByteArrayInputStream is = new ByteArrayInputStream(fullContent.getBytes());
				domJieXi(is);
				loadHtmlData(fullContent);
			}else{
				loadHtmlData(fullContent);
			}
		}else {
			// With no inline content, an online device fetches it through showWebView and starts
			// the share image download. An offline device shows the cached copy, or the network
			// error state when there is none.
			if (yohoIsNetworkAvailable()) {
				showWebView();
				if(!isDownFinish&&mFragmentInfo!=null){
					new downLoadImage(false).execute(mFragmentInfo.getPhoto(),path);
				}
			} else {
				if(mContent != null){
					loadHtmlData(mContent.getContent());
				}else if(mContent == null){
					setDataStatus(2);
					Toast.makeText(getApplicationContext(),R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Keeps only the last path segment, so an id of "a/b/123" gives "123" for the cache and share
	 * file names.
	 */
	private static String fileNameOf(String id) {
		return new File(id).getName();
	}

	private void setCommentCount(String commentCount){
		// Text that does not parse gives the 0 passed as the default, which hides the badge.
		int count = StringUtil.valueOfInt(commentCount, 0);
		setCommentCount(count);
	}
	/**
	 * A count of 1 to 9 is shown as that digit, and 10 or more as "N". At 0 the badge becomes
	 * INVISIBLE, which keeps its space in the layout.
	 */
	private void setCommentCount(int commentCount){
		mCount =commentCount;
		if (commentCount != 0) {
			if (commentCount <= 9) {
				vCount.setText(commentCount + "");
			} else {
				vCount.setText("N");
			}
			vCount.setVisibility(View.VISIBLE);
		} else {
			vCount.setVisibility(View.INVISIBLE);
		}
	}



	private void setListener() {
		// Finishes through finish, so the like result is still returned, then plays the slide-out
		// animation.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0,R.anim.zine_right_out);
			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no item was passed, a stand-alone one is built from the fields showWebView
				// filled.
				if(mFragmentInfo == null){
					mFragmentInfo = getFragmentInfo(fid);
				}
				if (yohoIsNetworkAvailable()) {

					showShareDialog();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});

		vCommentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("fid", fid);
				// With an empty partnerId, the id is taken again from an item built by
				// getFragmentInfo.
				if("".equals(partnerId)){
					mFragmentInfo = getFragmentInfo(fid);
					partnerId = mFragmentInfo.getPartnerId();
				}
				bundle.putString("partnerId", partnerId);
				Intent intent = new Intent();
					intent.setClass(FragmentContentActivity.this, ZineCommentActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_COMMENT);
			}

		});

		vLike.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mFragmentInfo == null){
					mFragmentInfo = getFragmentInfo(fid);
				}
				// A logged-out user is sent to LoginActivity and the box is reset to the item's
				// stored state.
				if(ConfigManager.getLoginUser() == null){
					Intent intent = new Intent(FragmentContentActivity.this, LoginActivity.class);
					startActivity(intent);
					vLike.setChecked(mFragmentInfo.isLiked());
				}else{
					// Flips the box before the request returns. Online, the task asks for the
					// opposite of the item's current state. Offline, the wanted state is stored
					// through CacheUtils and the item's liked flag is left unchanged.
					vLike.setChecked(!mFragmentInfo.isLiked());
					if(yohoIsNetworkAvailable()){
						if(mFragmentInfo.isLiked()){
							LikeFragmentAsyncTask likeFragmentTask = new LikeFragmentAsyncTask(mFragmentInfo, mFragmentInfo.getFid(),false);
							likeFragmentTask.execute();
						}else{
							LikeFragmentAsyncTask likeFragmentTask = new LikeFragmentAsyncTask(mFragmentInfo, mFragmentInfo.getFid(),true);
							likeFragmentTask.execute();
						}
					}else{
						CacheUtils.addCacheLikeData(mType,mFragmentInfo,!mFragmentInfo.isLiked());
					}
				}				
			}
		});

		// Returns false so that the touch still reaches dispatchTouchEvent's normal handling.
		vGuideLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					vGuideLayout.setVisibility(View.GONE);
					StorageUtil.saveIntDataBySharedPreferences(
							getApplicationContext(),
							ConfigManager.FIRST_SHOW_FILE,
							ConfigManager.SLIDER_LEFT, 1);
				}
				return false;
			}
		});
		
		// The listener removes itself first, so the body runs once, after the first layout pass.
		// It then leaves both the header and the footer hidden with the scroll at the top.
		ViewTreeObserver observer = downLayout.getViewTreeObserver();
		  observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				downLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Logger.v("", "=====ViewTreeObserver===");
				upLayout.setPadding(0, 0, 0, 0);
				upLayout.setVisibility(View.INVISIBLE);
				downLayout.setVisibility(View.VISIBLE);
				downLayout.setPadding(0, 0, 0, 10);
				scrollLayout.scrollTo(0, mWebView.getHeight()+10);
				scrollLayout.scrollTo(0, 0);
				downLayout.setVisibility(View.INVISIBLE);
			}
		});
		  vBtnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pad bar pages only within the list's bounds. At either end it shows a toast
				// instead.
				if(mFragmentListInfo!=null&&(mPos-1)>=0){
					previousPage();
				}else{
					Toast.makeText(getApplicationContext(), "已经是第一条数据", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		vBtnRight.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mFragmentListInfo!=null&&(mPos+1)<mFragmentListInfo.size()){
					nextPage();
				}else{
					Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();					
				}
			}
			
		});
	}
	
	/**
	 * The popup and its four listeners are built on the first call. The listeners read
	 * mFragmentInfo, isDownFinish and the other fields at click time, so a reused popup acts on
	 * the current values.
	 */
	public void showShareDialog(){
		if(vPopwindow == null){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popview=inflater.inflate(R.layout.content_popview, null);
			vPopwindow =new PopupWindow(popview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			vPopwindow.setFocusable(true);
			vPopwindow.setBackgroundDrawable(getResources().getDrawable(  
					R.drawable.detail_share_bg)); 
			
			Button btnSina = (Button)popview.findViewById(R.id.btn_sina);
			btnSina.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The Sina and Tencent buttons both open ShareFragmentActivity, which tells
					// them apart by the title string, and pass along the item and whether the
					// share image is already saved.
					Intent intent = new Intent(
							getApplicationContext(),
							ShareFragmentActivity.class);
					intent.putExtra("title", getResources().getString(R.string.sinaweibo));
					intent.putExtra("fragmentBaseInfo", mFragmentInfo);
					intent.putExtra("isDownFinish",isDownFinish);
					startActivity(intent);
					SystemLogUtils.writeLog(FragmentContentActivity.this, "newsSharing", new String[]{"sinaWeibo"});
					if(vPopwindow!=null || vPopwindow.isShowing()){
						vPopwindow.dismiss();
					}
				}
			});
			Button btnTencent = (Button)popview.findViewById(R.id.btn_tencent);
			btnTencent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentTenxun = new Intent(
							getApplicationContext(),
							ShareFragmentActivity.class);
					intentTenxun.putExtra("title",
							getResources().getString(R.string.tencentweibo));
					intentTenxun.putExtra("fragmentBaseInfo", mFragmentInfo);
					intentTenxun.putExtra("isDownFinish",isDownFinish);
					startActivity(intentTenxun);
					SystemLogUtils.writeLog(FragmentContentActivity.this, "newsSharing", new String[]{"tencentWeibo"});
					if (vPopwindow != null || vPopwindow.isShowing()) {
						vPopwindow.dismiss();
					}
				}
			});
			Button btnMail = (Button)popview.findViewById(R.id.btn_mail);
			btnMail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When the share image is already on disk, the mail is composed at once.
					// Otherwise a downLoadImage with needShow set fetches it first and composes
					// the same mail when it finishes.
					if (isDownFinish) {
						String[] ss = new String[] { 
								"firend", mFragmentInfo.getfUrl() };
						String body = "";
						String subject = "";
						if (mFragmentInfo != null) {
							body = mFragmentInfo.getContent();
							// Content longer than 70 characters is cut to its first 69 plus "...".
							// For example, 100 characters become 72. A link built from the fid and
							// two signature lines are then appended.
							if(body != null && body.length() > 70){
								body = body.substring(0, 69) + "...";
							}
							String url = "http://www.magazine.example/ezine/v1/content/getContentById/id/" + mFragmentInfo.getFid();
							body = body + getResources().getString(R.string.details) + url;
							body = body + "\n" + getResources().getString(R.string.sendbyyohoboy);
							body = body + "\n\n" + getResources().getString(R.string.sendbyandroid);
							subject = mFragmentInfo.getTitle();
						}
						sendMail(body,subject, path);
						SystemLogUtils.writeLog(FragmentContentActivity.this, "newsSharing", new String[]{"email"});
					} else {
						if(mFragmentInfo != null){
							new downLoadImage(true).execute(mFragmentInfo.getPhoto(),path);
						}
					}
					if (vPopwindow != null || vPopwindow.isShowing()) {  
						vPopwindow.dismiss();  
		            }  
				}
			});
			Button btnWeiXin = (Button)popview.findViewById(R.id.btn_weixin);
			btnWeiXin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The share is built only when checkSupportWeixinShare passes. That check
					// shows its own toast when it fails.
					if(checkSupportWeixinShare()){
						new AsyncTask<Void, Void, Void>(){
							WXMediaMessage msg = null;
							WXWebpageObject webpage = null;
							Bitmap bmp = null;
							ProgressDialog mDialog = null;
							SendMessageToWX.Req req = null;
							@Override
							protected Void doInBackground(Void... params) {
								webpage = new WXWebpageObject();
								if(isBanner){
									webpage.webpageUrl = mShareWeiXin;
								}else{
									webpage.webpageUrl = mFragmentInfo.getfUrl();
								}
								
								 msg = new WXMediaMessage();
								// Uses the saved share image when the download has finished.
								// Otherwise it reads the image straight from its URL, and a failed
								// read leaves the message without a thumbnail.
								if(isDownFinish) {
									File file = new File(path);
									if (file.exists()) {
										bmp = BitmapFactory.decodeFile(path);
									}
								} else {
									try {
										if(isBanner){
											bmp = BitmapFactory.decodeStream(new URL(mShareWeiXin).openStream());
										}else{
											bmp = BitmapFactory.decodeStream(new URL(mFragmentInfo.getPhoto()).openStream());
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								msg.mediaObject = webpage;
								if(bmp != null){
									// comp shrinks the bitmap to thumbnail bytes. The bitmap is
									// recycled only after that, because comp still needs its
									// pixels.
									msg.thumbData= comp(bmp);
									bmp.recycle();
								}
								// An empty or null title falls back to the app name.
								if(isBanner){
									msg.title = mShareTitle;
									if("".equals(mShareTitle) || mShareTitle == null ){
										msg.title = getString(R.string.app_name);
									}
								}else{
									msg.title = mFragmentInfo.getTitle();
									if("".equals(mFragmentInfo.getTitle()) || mFragmentInfo.getTitle() == null ){
										msg.title = getString(R.string.app_name);
									}
								}
								req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								return null;
							}
							protected void onPreExecute() {
								super.onPreExecute();
								mDialog = YohoZineApplication.showProgressDialog(FragmentContentActivity.this);
							};
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								boolean sent = false;
								try {
									sent=api.sendReq(req);
								}catch(Exception e){
									Logger.v("", "====sendReq===="+sent+"==="+e.getMessage());
									e.printStackTrace();
								}
								if(!sent){
									Toast.makeText(getApplicationContext(), "微信启动不成功", Toast.LENGTH_SHORT).show();
								}
								if (vPopwindow != null || vPopwindow.isShowing()) {  
									vPopwindow.dismiss();  
					            }
								if(mDialog!=null && mDialog.isShowing()){
									mDialog.dismiss();
								}
							}
						}.execute();
					}
				}
			});
		}
		// Anchored at the top right of the content layout, 100 px down.
		vPopwindow.showAtLocation((View) findViewById(R.id.contentLayout), Gravity.TOP|Gravity.RIGHT, 0, 100);
		
	}
	
	private byte[] comp(Bitmap image) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        // A first JPEG pass at quality 100 over 512 KB is redone at 50, so the bounds decode and
        // the sampled decode below work on smaller bytes.
        if ( baos.toByteArray().length / 1024>512) {
                baos.reset();
                 image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
        newOpts.inJustDecodeBounds = true;  
        BitmapFactory.decodeStream(isBm, null, newOpts);  
        newOpts.inJustDecodeBounds = false;  
        int w = newOpts.outWidth;  
        int h = newOpts.outHeight;  
        float hh = 150f;
        float ww = 150f;
        int sampleSize = 1;
        // inSampleSize is the integer ratio of the longer side to 150. A 600x400 image gives 4, a
        // 100x80 image gives 1, and a square image of 600 px gives 4.
        if (w >= h && w > ww) {
            sampleSize = (int) (newOpts.outWidth / ww);  
        } else if (w < h && h > hh) {
            sampleSize = (int) (newOpts.outHeight / hh);  
        }  
        if (sampleSize <= 0)  {
        	  sampleSize = 1;  
        }
        newOpts.inSampleSize = sampleSize;
        isBm = new ByteArrayInputStream(baos.toByteArray());  
        return compressImage(BitmapFactory.decodeStream(isBm, null, newOpts));
    }  
  
    /**
     * Compresses at quality 100, then retries at 100, 98, 96 and so on, 2 lower each time, until
     * the bytes fit in 32768.
     */
    private  byte[] compressImage(Bitmap image) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;  
        while ( baos.toByteArray().length > 32768) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 2;
        }  
        return baos.toByteArray();  
    }  
	
	private void sendMail(String body, String subject, String path) {
		// The message/rfc822 type suits text-only mail. When the share image file exists it is
		// attached and the type is widened to application/octet-stream. Any failure to start the
		// chooser is caught and printed.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if(path != null){
			File file = new File(path);
			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("application/octet-stream");
			}
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void loadHtmlData(String content) {
		// Image URLs are swapped for local paths only when BitmapHelper.verifyBitmap accepts the
		// local file. Images still downloading keep their remote URL.
		if (content == null || content.length() == 0)
			return;
		if (mContent != null) {
			HashMap<String, String> map = mContent.getImages();
			if (map != null) {
				Set<String> keys = map.keySet();
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = map.get(key);
					if (BitmapHelper.verifyBitmap(value) && content.contains(key)) {
						content = content.replace(key, value);
					}
				}
			}
		}
		
		// Runs before the static SCREEN_DPI and SCREEN_W are read.
		YohoEUtil.getScreenSize(getApplicationContext());
		// Sizes scale from a 240 dpi base. At 320 dpi, title is 37, content 29 and date 24. A
		// result of 0 or less, such as title at 8 dpi, falls back to the base value.
		int titleSize = 28*YohoZineApplication.SCREEN_DPI/240;
		if(titleSize<=0){
			titleSize = 28;
		}
        int contentSize = 22*YohoZineApplication.SCREEN_DPI/240;
        if(contentSize<=0){
            contentSize = 22;
        }
        int dateSize = 18*YohoZineApplication.SCREEN_DPI/240;
        if(dateSize<=0){
            dateSize = 18;
        }
        // Videos take 90% of the screen width at a 4:3 ratio. For example, 720 px gives 648 by
        // 486.
        int videoWidth = (int)(YohoZineApplication.SCREEN_W*0.9);
        int videoHeight = videoWidth*3/4;
		
		String s= String.format(mHtmlHead, contentSize,dateSize,titleSize,videoWidth,videoHeight,content);		
		mWebView.loadDataWithBaseURL(null, s, mimeType, encoding, null);		
	}

	/**
	 * Returns true only when an active network exists, is connected and is in the CONNECTED state.
	 * A missing service counts as offline.
	 */
	protected boolean yohoIsNetworkAvailable() {
		ConnectivityManager connectivityManager;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()
					&& info.getState() == State.CONNECTED) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Arguments are the source URL then the destination path. The result of the share image's
	 * download (to path) is also stored in isDownFinish, which the share actions read.
	 */
	class downLoadImage extends AsyncTask<String, Void, Boolean> {
		ProgressDialog mDialog;
		boolean needShow=false;
		public downLoadImage(boolean needShow){
			this.needShow=needShow;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean done = NetWorkUtil.donwLoadFile(params[0], params[1]);
			// Only the share image download updates isDownFinish. Article image downloads started
			// by domJieXi have other destinations and leave it unchanged.
			if (params[1].equals(path)) {
				isDownFinish = done;
			}
			return done;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// The mail is composed whether or not the download succeeded. sendMail attaches the
			// image only if the file exists.
			if(needShow){
				mDialog.dismiss();
				String[] ss = new String[] { 
						"firend", mFragmentInfo.getfUrl() };
				String body = "";
				String subject = "";
				if (mFragmentInfo != null) {
					body = mFragmentInfo.getContent();
					if(body != null && body.length() > 70){
						body = body.substring(0, 69) + "...";
					}
					String url = "http://www.magazine.example/ezine/v1/content/getContentById/id/" + mFragmentInfo.getFid();
					body = body + getResources().getString(R.string.details) + url;
					body = body + "\n" + getResources().getString(R.string.sendbyyohoboy);
					body = body + "\n\n" + getResources().getString(R.string.sendbyandroid);
					subject = mFragmentInfo.getTitle();
				}
				sendMail(body,subject, path);
			}
		}
		@Override
		protected void onPreExecute() {
			if(needShow){
				mDialog = YohoZineApplication.showProgressDialog(FragmentContentActivity.this);
			}
		}
	}

	/**
	 * Parses the content as XML. Content that is not well-formed throws, is caught, and skips both
	 * the image map and the save. Callers must set mContent first.
	 */
	public void domJieXi(InputStream in) {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities out of the parsed content where the parser supports it
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			DocumentBuilder builder = f.newDocumentBuilder();
			Document doc = builder.parse(in);
			NodeList list = doc.getElementsByTagName("img");
			HashMap<String, String> images = new HashMap<String, String>();
			for (int i = 0; i < list.getLength(); i++) {
				Element el = (Element) list.item(i);
				String path = el.getAttribute("src");
				// The local name is the text after the last "/", so "a/b/pic.jpg" maps to
				// fragmentPath plus "pic.jpg". A source repeated twice gives one map entry but two
				// downloads.
				String localPath = fragmentPath + path.substring(path.lastIndexOf("/") + 1);
				File file = new File(localPath);
				file.getParentFile().getParentFile().mkdirs();
				images.put(path, localPath);
				Logger.v("fragmentPath", "fragmentPath: " + localPath);
				new downLoadImage(false).execute(path,localPath);
			}
			// Saving the map with the content lets a later offline open show the local images.
			mContent.setImages(images);
			StorageUtil.SerializeToFile(mContent, fragmentContentPath);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the loading or error overlay once the page has rendered.
			setDataStatus(4);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.v("", "url:   " + url);
			if (url.startsWith("http://img")) {
				Intent mIntent = new Intent(FragmentContentActivity.this, ShowContentImageActivity.class);
				mIntent.putExtra("path", url);
				FragmentContentActivity.this.startActivity(mIntent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				FragmentContentActivity.this.startActivity(intent);
			}
			return true;
		}
	}
	
	/**
	 * Shows the loading state, then fetches the ContentInfo for fid in the background. A null
	 * result shows the no-data state.
	 */
	public void  showWebView() {
		new AsyncTask<Void, Void, ContentInfo>() {
			@Override
			protected void onPreExecute() {
				setDataStatus(1);
				super.onPreExecute();
			}
			protected ContentInfo doInBackground(Void... params) {
				return mYohoFragmentManager.getContentInfo(fid);
			};
			@Override
			protected void onPostExecute(ContentInfo result) {
				if(result == null){
					setDataStatus(3);
				} else {
					String urlContent = result.getContent();
					mShareImage =  result.getShareImage();
					mShareContent = result.getShareContent();
					mShareWeiXin = result.getThumb();
					mShareTitle = result.getTitle();
					liked = result.isLiked();
					if(liked){
						vLike.setChecked(true);
					}else {
						vLike.setChecked(false);
					}
					partnerId = result.getPartnerId();
					// A cached copy is rendered in preference to the fetched content. In both
					// cases a non-null fetched content is still parsed for images. A null fetched
					// content shows a toast and closes the activity.
					if (mContent != null) {
						loadHtmlData(mContent.getContent());
					}else if(urlContent != null){
						mContent = new FragmentContent();
						mContent.setContent(urlContent);
						loadHtmlData(urlContent);
					}else {
						setDataStatus(3);
					}
					if(urlContent!=null){
						ByteArrayInputStream is = new ByteArrayInputStream((urlContent).getBytes());
						domJieXi(is);
					}else{
						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * 1 shows loading with a spinner, 2 a network error, 3 no data, and 4 hides the overlay so the
	 * WebView shows. Other values are ignored.
	 */
	private void setDataStatus(int statu) {
		switch (statu) {
		case 1:
			mTextView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.loading_info);
			break;
		case 2:
			mTextView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mLayout.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.neterro);
			break;
		case 3:
			mTextView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mLayout.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.nodata);
			break;
		case 4:
			mLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public static byte[] bmpToByteArray( Bitmap bmp, final boolean needRecycle ) {  
	        ByteArrayOutputStream output = new ByteArrayOutputStream();  
	        // PNG is lossless, so the quality of 100 has no effect. The bitmap is recycled only
	        // after compress has read it.
	        bmp.compress( Bitmap.CompressFormat.PNG, 100, output );  
	        if (needRecycle) {  
	            bmp.recycle();  
	        }  
	          
	        byte[] result = output.toByteArray();  
	        try {  
	            output.close();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	          
	        return result;  
	    }  
	      
	    private String buildTransaction(final String type) {  
	        // Prefixes the type to the current milliseconds, for example "webpage" followed by the
	        // time, so each request gets its own transaction id.
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());  
	    }  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs the stopMedia function that mHtmlHead defines, to pause any audio and video still
		// playing.
		mWebView.loadUrl("javascript:stopMedia()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers affects every WebView in the process. onResume starts the timers again.
		mWebView.pauseTimers();
		isFinishing();
		callHiddenWebViewMethod("onPause");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.resumeTimers();
		callHiddenWebViewMethod("onResume");
	}
	
	// WebView.onPause/onResume are looked up by reflection so older platforms without them still run
	private void callHiddenWebViewMethod(String name) {
		if (mWebView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			} catch (NoSuchMethodException e) {
				Logger.i("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				Logger.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Logger.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}
	
	/**
	 * Back takes the same path as the back button, so the result and animation match. Other keys
	 * use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,R.anim.zine_right_out);
			backed = true;
		} else {
			backed = super.onKeyDown(keyCode, event);
		}
		return backed;
	}
	/**
	 * The list travels through the shared map, not the intent, and init on the new instance reads
	 * and clears it. The new page starts before this one finishes. Pads slide sideways and phones
	 * slide vertically.
	 */
	private void nextPage(){
		Intent intent = new Intent(this, FragmentContentActivity.class);
		intent.putExtra("type", mType);
		intent.putExtra("mIsLike", mIsLike);
		YohoZineApplication.mHashMap.put("fragmentList",mFragmentListInfo);
		YohoZineApplication.mHashMap.put("pos",mPos+1);
		
		startActivity(intent);
		if(mIsPad){
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
		}else{
			overridePendingTransition(R.anim.zine_down_in, R.anim.zine_up_out);
		}
		
		finish();
	}
	private void previousPage(){
		Intent intent = new Intent(
				getApplicationContext(),
				FragmentContentActivity.class);
		intent.putExtra("type", mType);
		intent.putExtra("mIsLike", mIsLike);
		YohoZineApplication.mHashMap.put("fragmentList",mFragmentListInfo);
		YohoZineApplication.mHashMap.put("pos",mPos-1);
		startActivity(intent);
		if(mIsPad){
			overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
		}else{
			overridePendingTransition(R.anim.zine_up_in, R.anim.zine_down_out);
		}
		finish();
	}
	
	/**
	 * upPadding runs from 0 to 150 for the header pull and downPadding from -150 to 0 for the
	 * footer pull. olderdy is the previous move's dy, and start marks the first qualifying move of
	 * a gesture.
	 */
	int upPadding=0;
	int downPadding=0;
	int olderdy=0;
	float mDownX = 0;
	float mUpX = 0;
	float mDownY = 0;
	float mUpY = 0;
	long mStartTime = 0;
	boolean start=false;
	// Horizontal swipes go back / open comments (or page on pads); on phones, pulling past the top or bottom pages through the list
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			upPadding=0;
			downPadding=0;
			olderdy=0;
			canNextPage = false;
			start=true;
			mDownX = event.getX(0);
			mDownY = event.getY(0);
			mStartTime = System.currentTimeMillis();
			// Asks the parent not to intercept the gesture at first. The pulls below release that
			// once they start moving the header or footer.
			scrollLayout.getParent().requestDisallowInterceptTouchEvent(true);
			return super.dispatchTouchEvent(event);
		case  MotionEvent.ACTION_MOVE:
			 float x=event.getX(0);
			 // dx and dy are measured from the down point, not from the previous move.
			 int dx=(int)(x-mDownX);
			 float y= event.getY(0);
			 int dy=(int)(y-mDownY);
			 mTotaldx = mTotaldx + dx;
			 Logger.i("s", "sumDy:" + dy);
			 if(Math.abs(dx)>Math.abs(dy)){
				 Logger.i("s", "mTotaldx:" + mTotaldx);
			 }else {
				 if(!mIsPad){
					 // maxScrollY is the largest possible scroll offset, so scrollLeft <= 0 means the content is
					 // scrolled to the bottom. Only then does an upward drag (dy < 0) start
					 // pulling the footer.
					 int maxScrollY =mWebView.getHeight()-scrollLayout.getHeight();
					 int scrollLeft = maxScrollY-scrollLayout.getScrollY();
					 // The footer pull starts only at the bottom with an upward drag, and
					 // continues while downPadding is below 0.
					 if((scrollLeft<=0&&dy<0)||downPadding<0){
													 
						upPadding=0;
						// The first qualifying move only records dy. After that, the pull grows by
						// the change since the last move. For example, olderdy -20 and dy -50 add
						// -30.
						if(start){
							olderdy=dy;
							start=false;
						}else{
							if(olderdy==0){
								downPadding=0;
							}else {
								downPadding=downPadding+(dy - olderdy);
							}
							if( downPadding<=-150){
								downPadding=-150;
								canNextPage=true;													
							}else if(downPadding>=0){
								downPadding=0;
								canNextPage=false;
							}
							scrollLayout.getParent().requestDisallowInterceptTouchEvent(false);
							upLayout.setPadding(0, 0, 0, 0);						
							upLayout.setVisibility(View.INVISIBLE);
							downLayout.setVisibility(View.VISIBLE);
							downLayout.setPadding(0,0, 0, -downPadding);
							// Moves the footer arrow from 53 at no pull to 8 at full pull. For
							// downPadding -150, (6600-1)/150+1 is about 45.99, cast to 45, giving
							// 53-45 = 8.
							int h=53-(int)((-downPadding*44f -1f)/150f +1f);
							downImage.setPadding(0, h, 0, 0);
							// Scrolls past the content by the pull amount, so the enlarged footer
							// comes into view.
							scrollLayout.scrollTo(0, mWebView.getHeight()-downPadding);
							Log.v("", "==downPadding==="+downImage.getPaddingTop());
						}
					 }
					 // The header pull starts at the top with a downward drag, and continues while
					 // upPadding is above 0.
					 if((scrollLayout.getScrollY()==0&&dy>0)||upPadding>0){
						downPadding=0;
						if(start){
							olderdy=dy;
							start=false;
						}else{
							if(olderdy==0){
								upPadding=0;
							}else{
								upPadding=upPadding+(dy - olderdy );
							}
							if(upPadding >=150){
								upPadding=150;
								canNextPage=true;													
							}else if(upPadding<=0){
								upPadding=0;
								canNextPage=false;
							}
							scrollLayout.getParent().requestDisallowInterceptTouchEvent(false);	
							upLayout.setVisibility(View.VISIBLE);							
							downLayout.setPadding(0, 0, 0, 0);
							downLayout.setVisibility(View.INVISIBLE);							
							upLayout.setPadding(0, upPadding, 0, 0);
							// Works the same way as the footer. The header arrow's bottom padding
							// goes from 58 at no pull to 13 at 150.
							int h=58-(int)((upPadding*44f -1f)/150f +1f);
							upImage.setPadding(0, 0, 0, h);
							// A negative scroll shows the header above the content.
							scrollLayout.scrollTo(0, -upPadding);
							Log.v("", "===upPadding=====" +h);
						}
					}
				 }
			}
			// Updated on every move, so the next move's change is measured from here.
			olderdy=dy;
			break;
		case MotionEvent.ACTION_UP:
			// Every gesture ends with both the header and the footer hidden, whatever action
			// follows.
			downLayout.setPadding(0, 0, 0, 0);
			downLayout.setVisibility(View.INVISIBLE);
			upLayout.setPadding(0, 0, 0, 0);						
			upLayout.setVisibility(View.INVISIBLE);
			scrollLayout.postInvalidate();
			 mUpX = event.getX(0);
			 mUpY = event.getY(0);
			long timeInterval = System.currentTimeMillis() - mStartTime;
			int X_offset = (int)(mUpX - mDownX);
			int Y_offset = (int)(mUpY - mDownY);
			// A mostly horizontal gesture is judged by distance or by speed. Speed is pixels per
			// millisecond times Const.SCALE, and is 0 when no time passed.
			if (Math.abs(X_offset) > Math.abs(Y_offset)) {
				float speed = 0f;
				if (timeInterval > 0) {
					speed = (float) X_offset / timeInterval;
				}
				int iSpeed = (int)((Const.SCALE * speed));
				// A rightward swipe pages back on pads and closes the activity on phones.
				if (X_offset > Const.SLIDE_DIS || iSpeed > Const.SLIDE_SPEED) {
					if(mIsPad) {
						if(mFragmentListInfo!=null&&(mPos-1)>=0){
							previousPage();
						}else{
							Toast.makeText(getApplicationContext(), "已经是第一条数据", Toast.LENGTH_SHORT).show();
							return true;
						}
					}else{
						
						finish();
						overridePendingTransition(0,R.anim.zine_right_out);
					}
					return true;
				} else if (X_offset < Const.SLIDE_DIS_MINUS || iSpeed < Const.SLIDE_SPEED_MINUS) {
					if(mIsPad){
						if(mFragmentListInfo!=null&&(mPos+1)<mFragmentListInfo.size()){
							nextPage();
						}else{
							Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();	
							return true;
						}						
					}else{
						if(mCount>0){
							Bundle bundle = new Bundle();
							bundle.putString("fid", fid);
							Intent intent = new Intent();
							intent.setClass(this, ZineCommentActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent, REQUEST_COMMENT);
						}else {
							Toast.makeText(getApplicationContext(), R.string.nothing_comment, Toast.LENGTH_SHORT).show();
						}
					}
					return true;
				}
			} else {
				// A vertical gesture pages only on phones, and only when it reached its full pull:
				// a 150 px header goes to the previous item and a -150 px footer to the next.
				if(!mIsPad){
						if(canNextPage&&upPadding >=150){
							if(mFragmentListInfo!=null&&(mPos-1)>=0){
								previousPage();
							}else{
								Toast.makeText(getApplicationContext(), "已经是第一条数据", Toast.LENGTH_SHORT).show();
								return true;
							}
						}else if(canNextPage&&( downPadding <= -150)){
							if(mFragmentListInfo!=null&&(mPos+1)<mFragmentListInfo.size()){
								nextPage();
							}else{
								Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
								return true;
							}
						} 
				}
			}
			// A tap that moved less than Const.OFFSET on both axes is passed on to the views and
			// the method returns.
			if(Math.abs(Y_offset) < Const.OFFSET && Math.abs(X_offset) < Const.OFFSET){
				return super.dispatchTouchEvent(event);
			}
		default:
			super.dispatchTouchEvent(event);
			}
		
		return super.dispatchTouchEvent(event);
	}
	
	public boolean checkSupportWeixinShare() {  
        int wxSdkVersion = api.getWXAppSupportAPI();  
        // 0 shows the not-installed toast, and a value below TIMELINE_SUPPORTED_VERSION shows the
        // version-too-low toast. Both return false.
        if(wxSdkVersion == 0) {  
            Toast.makeText(this, R.string.notinstallweixin, Toast.LENGTH_LONG).show();  
        } else if(wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {  
            return true;  
        } else {  
            Toast.makeText(this, R.string.weixinversiontoolow, Toast.LENGTH_LONG).show();  
        }  
        return false;  
    }  
	private class GetCommentAsyncTask extends AsyncTask<Void, Void, ResultInfo<Integer>> {
		private String mID;
		public GetCommentAsyncTask(String id) {
			mID = id;
		}
		
		@Override
		protected ResultInfo<Integer> doInBackground(Void... params) {
			return mYohoFragmentManager.getCommentCount(mID);
		}
		
		@Override
		protected void onPostExecute(ResultInfo<Integer> result) {
			super.onPostExecute(result);
			// On success the badge is updated, and on failure its message is shown. A null result
			// changes nothing.
			if (result != null) {
				if (result.isSuccess()) {
					setCommentCount(result.getInfo().intValue());
				}else {
					Toast.makeText(getApplicationContext(), result.getFailInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	private class LikeFragmentAsyncTask extends AsyncTask<Void, Void, ResultInfo<String>> {
		private boolean isLike;
		private FragmentBaseInfo fragmentBaseInfo;
		public LikeFragmentAsyncTask(FragmentBaseInfo fragmentBaseInfo , String id, boolean isLike) {
			 this.fragmentBaseInfo = fragmentBaseInfo;
			 this.isLike=isLike; 
		}
		
		@Override
		protected ResultInfo<String> doInBackground(Void... params) {
			return mYohoFragmentManager.like(mType, fragmentBaseInfo, this.isLike);
		}
		
		@Override
		protected void onPostExecute(ResultInfo<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.isSuccess()) {
					
					// A successful like lowers mNoLikeCount, but never below 0. When mIsLike is
					// "1", the matching list entry is added to the user's local liked collections
					// or fragments, depending on mType. For example, two unlikes then one like
					// leave 1.
					if(isLike){
						if(mNoLikeCount>0){
							--mNoLikeCount;
						}
						fragmentBaseInfo.setLiked("1");
						Toast.makeText(getApplicationContext(), R.string.like, Toast.LENGTH_SHORT).show();
						if("1".equals(mIsLike)){
							// The list must be non-null whenever mIsLike is "1". The loop stops at
							// the first entry with the same fid.
							for(int i=0;i<mFragmentListInfo.size();i++){
								FragmentBaseInfo info=mFragmentListInfo.get(i);
								if(info!=null&&fragmentBaseInfo.getFid().equals(info.getFid())){
									String uid = ConfigManager.getUserID();
									if("collection".equals(mType)){
										mYohoFragmentManager.addMyLikeCollection(uid, info);
										break;
									}
									mYohoFragmentManager.addMyLikeFragment(uid, info);
									break;
								}
							}
						}
						SystemLogUtils.writeLog(getApplicationContext(), "like", new String[] { fragmentBaseInfo.getFid(),"Y" });
					}else {
						// A successful unlike raises the count that finish returns, and removes
						// the entry from the local liked list when mIsLike is "1".
						++mNoLikeCount;
						fragmentBaseInfo.setLiked("0");
						Toast.makeText(getApplicationContext(), R.string.no_like, Toast.LENGTH_SHORT).show();
						if("1".equals(mIsLike)){
							for(int i=0;i<mFragmentListInfo.size();i++){
								FragmentBaseInfo info=mFragmentListInfo.get(i);
								if(info!=null&&fragmentBaseInfo.getFid().equals(info.getFid())){
									String uid = ConfigManager.getUserID();
									if("collection".equals(mType)){
										mYohoFragmentManager.delMyLikeCollection(uid, info);
										break;
									}else{
										mYohoFragmentManager.delMyLikeFragment(uid, info);
										break;
									}
								}
							}							
						}
						SystemLogUtils.writeLog(getApplicationContext(), "like", new String[] { fragmentBaseInfo.getFid(),"N" });
					}
					// The box ends up showing the state that was requested.
					vLike.setChecked(isLike);
				}else {
					Toast.makeText(getApplicationContext(), result.getFailInfo(), Toast.LENGTH_SHORT).show();
					vLike.setChecked(vLike.isChecked());
				}
			}
		}
	}
	/**
	 * Builds an item from the fields showWebView filled, using the share image as both the thumb
	 * and the photo. Before that fetch returns, those fields are null and liked is false, so the
	 * item is marked "0".
	 */
	public FragmentBaseInfo getFragmentInfo(String fid ){
		FragmentBaseInfo fragmentBaseInfo =  new FragmentBaseInfo();
		fragmentBaseInfo.setFid(fid);
		fragmentBaseInfo.setThumb(mShareImage);
		fragmentBaseInfo.setPhoto(mShareImage);
		fragmentBaseInfo.setContent(mShareContent);
		fragmentBaseInfo.setPartnerId(partnerId);
		if(liked){
			fragmentBaseInfo.setLiked("1");
		}else {
			fragmentBaseInfo.setLiked("0");
		}
		return fragmentBaseInfo;
	}
	
	
}
