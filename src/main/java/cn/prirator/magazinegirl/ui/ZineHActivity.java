/*
 * Shows a downloaded magazine one section at a time in a WebView, loading each section's app.html
 * from a directory built from the "filePath" extra plus the section id. onCreate reads the
 * Magazine and path from the Intent, then initView builds the views and attaches a bottom
 * thumbnail gallery straight to the WindowManager, initData fills the thumbnail paths and loads
 * the first section, and setListener wires the clicks. mCurPagePos is the shared index into the
 * session list, read or moved by the flip callbacks, gallery taps and the share button. The
 * gallery, title bar, shade and show button are switched together as one menu state by
 * hideOrShowMenu, onKeyUp and onResume.
 */
package cn.prirator.magazinegirl.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.MetricsUtil;
import cn.prirator.magazinegirl.widget.ExtendTouchWebView;
import cn.yohoutils.EfficientAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 杂志阅读形式：采用webview渲染。
 */
public class ZineHActivity extends FragmentActivity implements ExtendTouchWebView.WebFlipMoveListener {

	/**
	 * Dialog id that onCreateDialog routes to createLoginDialog.
	 */
	private final int DIALOG_LOGIN = 0;
	/**
	 * Thumbnail file name inside each section directory.
	 */
	private static final String COVER = "cover.jpg";
	/**
	 * Entry page of each section, shared by getHtmlStartUrl and getFileStartUrl.
	 */
	private static final String START_THML = "app.html";
	private ExtendTouchWebView vZineWebView;
	private ImageView title_back;
	private ImageView title_share;
	private ImageView vShadeImage;
	private ImageView vShowDialogIB;
	/**
	 * Index into lsMagSession of the section on screen; reset to 0 in initData and changed only
	 * after a load is issued.
	 */
	public static int mCurPagePos = 0;
	private WebSettings mWebSettings;	//webview的设置
	/**
	 * No separator is inserted between this path and the section id, so the path itself must end
	 * with one: "/mag/" with id 3 gives "/mag/3/...".
	 */
	private static String mMagazinePath = "";		//杂志路径
	private List<MagazineSession> lsMagSession;
	private Magazine magazine;
	/**
	 * One thumbnail path per session in session order, so gallery position i matches lsMagSession
	 * index i; set to null by the back button, which hideOrShowMenu and the share listener test
	 * for.
	 */
	private static List<String> mSectionsThumb = null;
	private static SectionAdapter mSectionSelectAdapter = null;
	private static LinearLayout mSectionLayout = null;			// 杂志文章目录信息
	private static RelativeLayout mTitleLayout = null;
	private Gallery sectionGallery;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_zine_h);
		// Runs before initView, whose spacing and margins are computed through MetricsUtil.
		MetricsUtil.getCurrentWindowMetrics(this);
		Intent intent = getIntent();

		magazine = (Magazine) intent.getSerializableExtra("magazineObject");
		mMagazinePath = intent.getStringExtra("filePath");

		// Order matters: initData needs the adapter and WebView created in initView, and
		// setListener needs the title buttons found there.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		vZineWebView = (ExtendTouchWebView) findViewById(R.id.magazine_web);
		vShowDialogIB = (ImageView) findViewById(R.id.magazine_web_show_button);
		vShadeImage = (ImageView) findViewById(R.id.magazine_web_shade);

		// 杂志 文章选择菜单
		mSectionLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.section_select_layout, null);
		// Inflated with no parent and hidden; it is shown as its own window rather than inside the
		// content view.
		mSectionLayout.setVisibility(View.GONE);

		// Docked as a separate window, so finish has to remove it from the WindowManager again.
		this.setDockView(mSectionLayout, Gravity.BOTTOM);
		sectionGallery = (Gallery) mSectionLayout.findViewById(R.id.gallery);
		sectionGallery.setSpacing((int)MetricsUtil.getCurrentWidthSize(30));
		mSectionSelectAdapter = new SectionAdapter(this, null);
		sectionGallery.setAdapter(mSectionSelectAdapter);
		sectionGallery.setOnItemClickListener(sectionSelectClick);

		mTitleLayout = (RelativeLayout) findViewById(R.id.rl_head_layout);
		mTitleLayout.setVisibility(View.GONE);
		title_back = (ImageView) mTitleLayout.findViewById(R.id.button_back);
		title_share = (ImageView) mTitleLayout.findViewById(R.id.button_share);

		// Top margin of 20 scaled by density/160, e.g. density 240 gives 30 pixels.
		MetricsUtil.setMargins(title_back, 0, (int) (MetricsUtil.CURRENT_DENSITY * 20.0 / 160.0), 0, 0);
		MetricsUtil.setMargins(title_share, 0, (int) (MetricsUtil.CURRENT_DENSITY * 20.0 / 160.0), 0, 0);
	}

	private void initData() {
		lsMagSession = magazine.getLsMagSession();
		mCurPagePos = 0;
		mSectionsThumb = new ArrayList<String>();
		mHandler = new Handler();

		if (magazine != null) {
			List<MagazineSession> magazineSessino = magazine.getLsMagSession();
			if (magazineSessino != null) {
				int size = magazineSessino.size();
				for (int i = 0; i < size; i++) {
					// Base path + section id + separator + cover.jpg, e.g. "/mag/" and id 7 give
					// "/mag/7/cover.jpg".
					String path = mMagazinePath + lsMagSession.get(i).getSectionId()
							+ File.separator + COVER;

					mSectionsThumb.add(path);
				}
			}
		}

		// The adapter was built with no data; the filled list is handed over here.
		mSectionSelectAdapter.setDataSource(mSectionsThumb);
		mSectionSelectAdapter.notifyDataSetChanged();

		mWebSettings = vZineWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		vZineWebView.setHapticFeedbackEnabled(false);
		// Together with overview mode this makes the page zoom out to fit the screen width.
		mWebSettings.setUseWideViewPort(true); // 一切适应屏幕缩放

		mWebSettings.setLoadWithOverviewMode(true);

		// Starts at the first session, matching mCurPagePos = 0.
		vZineWebView.loadUrl(getHtmlStartUrl(lsMagSession.get(0).getSectionId()));
	}

	private void setListener(){
		title_back.setOnClickListener(mTitleBackListener);
		title_share.setOnClickListener(mTitleShareListener);
		vShadeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the shade only closes an open menu, never opens it.
				if(mSectionLayout.getVisibility() == View.VISIBLE) hideOrShowMenu();
			}
		});
		vShowDialogIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideOrShowMenu();
			}
		});
		// The WebView calls moveNext and moveLast on this activity for flip gestures.
		vZineWebView.setWebFlipMoveListener(this);
	}

	private OnClickListener mTitleBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 退出当前activity的时候 清理缩略图 的cache
			ZineHActivity.this.finish();
			// After this the null list disables hideOrShowMenu and the share button.
			mSectionsThumb.clear();
			mSectionsThumb = null;
		}
	};

	private OnClickListener mTitleShareListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mSectionLayout.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.GONE);

			// Skips sharing once the back button has cleared the thumbnail list.
			if(mSectionsThumb != null){
				Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
				// Thumbnail, title and URL all come from mCurPagePos, the section on screen.
				String thumbPath = mSectionsThumb.get(mCurPagePos);
				intent.putExtra("share", magazine.getLsMagSession().get(mCurPagePos)
						.getSectionTitle());
				intent.putExtra("shareUrl", magazine.getLsMagSession().get(mCurPagePos)
						.getSectionUrl());
				intent.putExtra("thumbPath", thumbPath);
				startActivity(intent);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOGIN:
			dialog = createLoginDialog();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private Dialog createLoginDialog() {
		return null;
	}


	@Override
	public void finish() {
		super.finish();
		// Removes the docked menu window added by setDockView; an exception, such as the view not
		// being attached, is only logged.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try{
			wm.removeView(mSectionLayout);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return super.onCreatePanelMenu(featureId, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Shown state means gallery, title bar and shade visible with the show button hidden; the
	 * hidden state is the reverse. Does nothing once mSectionsThumb is null.
	 */
	private void hideOrShowMenu(){
		if (mSectionsThumb != null) {
			if (mSectionLayout.getVisibility() == View.VISIBLE) {
				mSectionLayout.setVisibility(View.GONE);
				mTitleLayout.setVisibility(View.GONE);

				vShadeImage.setVisibility(View.GONE);
				vShowDialogIB.setVisibility(View.VISIBLE);
			} else {
				mSectionLayout.setVisibility(View.VISIBLE);
				// On opening, scrolls to the current section and moves the flag marker there;
				// notifyDataSetChanged rebinds the items so the marker redraws.
				sectionGallery.setSelection(mCurPagePos);
				mSectionSelectAdapter.setCurrentPosition(mCurPagePos);
				mSectionSelectAdapter.notifyDataSetChanged();

				mTitleLayout.setVisibility(View.VISIBLE);

				vShadeImage.setVisibility(View.VISIBLE);
				vShowDialogIB.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		hideOrShowMenu();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes an open menu first and returns; only when the menu is closed and the show
		// button is visible does it finish. Menu and any other back case fall through to super.
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				hideOrShowMenu();
				break;
			case KeyEvent.KEYCODE_BACK:
				if (mSectionLayout.getVisibility() == View.VISIBLE) {
					mSectionLayout.setVisibility(View.GONE);
					mTitleLayout.setVisibility(View.GONE);

					vShadeImage.setVisibility(View.GONE);
					vShowDialogIB.setVisibility(View.VISIBLE);
					return flag;
				} else if(vShowDialogIB.getVisibility() == View.VISIBLE){
					finish();
					return flag;
				}
				break;
			default:
				break;
		}

		flag = super.onKeyUp(keyCode, event);
		return flag;
	}

	// gallery item
	private class SectionAdapter extends EfficientAdapter<String>{
		/**
		 * Gallery position drawn with the flag marker, taken from mCurPagePos.
		 */
		private int currentPosition = 0;

		public SectionAdapter(Context context, List<String> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.section_gallery_item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder{
			ImageView vThumb;
			ImageView vFlag;
		}

		public void setCurrentPosition(int position){
			currentPosition = position;
		}

		@Override
		protected void initView(View v) {
			ViewHolder holder = new ViewHolder();
			holder.vFlag = (ImageView) v.findViewById(R.id.image_flag);
			holder.vThumb = (ImageView) v.findViewById(R.id.image_thumb);
			// bindView reads this holder back from the view's tag.
			v.setTag(holder);
		}

		@Override
		protected void bindView(View v, String data, int position) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// A null or empty path leaves the view unchanged.
			if(data != null && !data.equals("")){
				Bitmap bm = null;
				try {
					// decodeFile returns null for a missing or undecodable file; on
					// OutOfMemoryError the error is logged and the thumbnail is set to null.
					bm = BitmapFactory.decodeFile(data);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				holder.vThumb.setImageBitmap(bm);
				if(position == currentPosition){
					holder.vFlag.setVisibility(View.VISIBLE);
				}else{
					holder.vFlag.setVisibility(View.INVISIBLE);
				}

				// Base size 280 by 420, scaled through setLayoutParams.
				setLayoutParams(holder.vThumb, 280, 420);
			}
		}
	}

	private void setLayoutParams(View view, int width, int height){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Each side is scaled by MetricsUtil, then multiplied by density/160; at density 320 a
		// scaled width of 280 becomes 560 pixels.
		lp.width = (int) (MetricsUtil.getCurrentWidthSize(width) * MetricsUtil.CURRENT_DENSITY / 160.0);
		lp.height = (int) (MetricsUtil.getCurrentHeightSize(height) * MetricsUtil.CURRENT_DENSITY / 160.0);
		view.setLayoutParams(lp);
	}
	
	private OnItemClickListener sectionSelectClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
			// Loads only if the section's app.html is on disk; otherwise a downloading toast
			// appears and the current section stays.
			String path = getFileStartUrl(lsMagSession.get(postion).getSectionId());
			if(FileUtil.isFileExist(path)){
				// The menu is open while the gallery is tapped, so this call closes it.
				hideOrShowMenu();
				mCurPagePos = postion;
				vZineWebView.loadUrl(getHtmlStartUrl(lsMagSession.get(mCurPagePos).getSectionId()));
			}else{
				Toast.makeText(ZineHActivity.this, R.string.downloading, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 设置dock层布局
	 *
	 * @param layout
	 * @param gravityValue
	 */
	private void setDockView(View layout, int gravityValue) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Full-width, content-height, translucent window; FLAG_NOT_FOCUSABLE leaves key input with
		// the activity, so onKeyUp still sees back and menu.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		params.gravity = gravityValue;

		try{
			// A failure to add is only logged; the layout's fields are still used afterwards.
			wm.addView(layout, params);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, e.g. on return from ShareActivity, resets to the closed-menu state.
		vZineWebView.setFocusable(true);

		mSectionLayout.setVisibility(View.GONE);
		mTitleLayout.setVisibility(View.GONE);

		vShadeImage.setVisibility(View.GONE);
		vShowDialogIB.setVisibility(View.VISIBLE);
	}

	public String getHtmlStartUrl(int sectionId) {
		return "file://" + mMagazinePath + sectionId + File.separator + START_THML;
	}

	// 销毁当前Activity的时候,销毁webview
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MagazineManager manager = MagazineManager.getInstance();
		// Calls pausedDownLoad for this magazine on the shared MagazineManager before the WebView
		// is torn down.
		manager.pausedDownLoad(magazine,true);
		vZineWebView.removeAllViews();
		vZineWebView.destroy();
	}

	@Override
	public void moveNext() {
		// Does nothing on the last section; the next one loads only if its app.html exists, and
		// the index moves only after loadUrl is issued.
		if(mCurPagePos < lsMagSession.size() - 1){
			String path = getFileStartUrl(lsMagSession.get(mCurPagePos + 1).getSectionId());
			if(FileUtil.isFileExist(path)){
				vZineWebView.loadUrl(getHtmlStartUrl(lsMagSession.get(mCurPagePos + 1).getSectionId()));
				mCurPagePos ++;
			}else{
				Toast.makeText(ZineHActivity.this, R.string.downloading, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void moveLast() {
		// Going back has no file check and stops at index 0.
		if(mCurPagePos > 0){
			vZineWebView.loadUrl(getHtmlStartUrl(lsMagSession.get(mCurPagePos - 1).getSectionId()));
			mCurPagePos --;
		}
	}

	public String getFileStartUrl(int sectionId){
		// Plain filesystem path, as FileUtil.isFileExist takes it.
		return mMagazinePath + sectionId  + File.separator + START_THML;
	}
}
