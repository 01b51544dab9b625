/*
 * A screen of four entry tiles (information, topic, magazine, wallpaper) plus a settings button, a
 * randomly chosen background and an endlessly scrolling ad banner that advances by itself.
 * onCreate must call findView, init and setListener in that order, since init and setListener use
 * the views found and the version check reads currentVersionInfo set in init. init reads cached
 * page data from a serialized file, sizes the background and banner from the screen width, starts
 * removal of magazine files no longer owned, shows the cached banner ads and fetches fresh ones in
 * DownAdInfoTask. A Timer posts to mHandler every five seconds to move the banner; touching the
 * pager stops it and lifting the finger restarts it. mADDatasList and mCurPageIndex are shared by
 * the pager adapter, the page listener, mHandler and the banner click handler, all on the main
 * thread.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.CheckNewVersionThread;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.controller.YohoFragmentManager;
import cn.prirator.magazinegirl.download.DownloadThreadPool;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.AdInfo;
import cn.prirator.magazinegirl.model.PageTwoInfo;
import cn.prirator.magazinegirl.ui.hd.WallPaperActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SerializeUtil;
import cn.prirator.magazinegirl.widget.AsyncImageView;
import cn.prirator.magazinegirl.widget.ZineViewPager;
import cn.yohoutils.Logger;
import cn.yohoutils.Model.VersionBaseInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * Implements View.OnClickListener so one onClick method routes the clicks of every tile and the
 * settings button.
 */
public class SecondPageActivity extends Activity implements View.OnClickListener {

	private AsyncImageView vInformation, vTopic, vMagazine, vWallPaper;
	private TextView vInformationText, vTopicText, vMagazineText,
			vWallPaperText;
	private ImageView vInformationWord, vTopicWord, vMagazineWord,
			vWallPaperWord;
	private ImageView vSet;
	private AsyncImageView vImageBack; // 背景
	private RelativeLayout.LayoutParams layoutParams;
	private PageTwoInfo pageInfo;

	private VersionBaseInfo currentVersionInfo;
	/**
	 * Reference picture size; the background height is scaled from the screen width by the ratio
	 * 916/640.
	 */
	private static final int PICTUREWIDTH = 640;
	private static final int PICTUREHIGHT = 916;
	/**
	 * Index into pageInfo.pageTwoBack, picked again at random on each onResume.
	 */
	private int location = 0; // 背景图片显示位置
	private DeleteOldZineTask mDeleteOldZineTask;
	private VersionBaseInfo newVersionInfo;

	private ViewGroup mBannerFlag = null; // 数字导向
	private ImageView[] mImageViews; // 数字导向
	private RelativeLayout vBannerLayout;
	private ZineViewPager mViewPager = null;
	/**
	 * Banner aspect ratio; the banner height is the chosen width times 220/640.
	 */
	private final int BANNER_W = 640;
	private final int BANNER_H = 220;
	private YohoFragmentManager mYohoFragmentManager; // 提供数据服务
	/**
	 * Ads shown by the banner; while null the adapter reports zero pages.
	 */
	private List<AdInfo> mADDatasList = null;

	/**
	 * Index of the ad shown, kept between 0 and the list size minus one, unlike the pager
	 * position, which runs up toward Integer.MAX_VALUE.
	 */
	private int mCurPageIndex = 0;
	/**
	 * Null whenever auto-advance is stopped; the null checks keep a second timer from being
	 * scheduled on top of a running one.
	 */
	private Timer mTimer = null;
	private final int TIMER_INTERVAL = 5000; // 5 seconds
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yohozine_second);
		findView();
		init();
		setListener();
		// After this call ConfigManager.isNetAvailable is read again, so the version check below
		// runs only when that flag is true and init has found a current version.
		if(!ConfigManager.isNetAvailable){
			PublicFunction.isNetworkAvailable(this);
		}
		if (ConfigManager.isNetAvailable && currentVersionInfo != null) {
			// The check runs on its own thread and reports through versionHandler, which runs on
			// the main thread and may post a notification.
			CheckNewVersionThread checkThread = new CheckNewVersionThread(
					versionHandler, currentVersionInfo.mVerCode);
			Thread thread = new Thread(checkThread);
			thread.start();
		}
	}

	public void findView() {
		vInformation = (AsyncImageView) findViewById(R.id.information_icon);
		vTopic = (AsyncImageView) findViewById(R.id.topic_icon);
		vMagazine = (AsyncImageView) findViewById(R.id.magazine_icon);
		vWallPaper = (AsyncImageView) findViewById(R.id.wallpaper_icon);
		vWallPaperWord = (ImageView) findViewById(R.id.wallpaper_text_icon);
		vWallPaperText = (TextView) findViewById(R.id.wallpaper_text);
		vInformationWord = (ImageView) findViewById(R.id.information_text_icon);
		vTopicWord = (ImageView) findViewById(R.id.topic_text_icon);
		vMagazineWord = (ImageView) findViewById(R.id.magazine_text_icon);
		vInformationText = (TextView) findViewById(R.id.information_text);
		vTopicText = (TextView) findViewById(R.id.topic_text);
		vMagazineText = (TextView) findViewById(R.id.magazine_text);
		vSet = (ImageView) findViewById(R.id.pagetwo_set);
		vImageBack = (AsyncImageView) findViewById(R.id.secondpage_back);
		mBannerFlag = (ViewGroup) findViewById(R.id.banner_flag);
		vBannerLayout = (RelativeLayout) findViewById(R.id.banner);
		mViewPager = (ZineViewPager) findViewById(R.id.index_viewpager);
	}

	public void init() {
		mYohoFragmentManager = YohoFragmentManager.getInstance();
		mViewPager.setAdapter(new ViewpagerAdapter());
		mViewPager.setMAX_SETTLE_DURATION(1000);
		// 将未完成的下载线程状态置为暂停
		DAOFactory.getIMagazineDAOInstance(getApplicationContext())
		.updateThreadStatusToPaused();
		// Runs on an AsyncTask so the file deletions stay off the main thread.
		mDeleteOldZineTask = new DeleteOldZineTask();
		mDeleteOldZineTask.execute();
		currentVersionInfo = ConfigManager.versionInfo;
		int w = PICTUREWIDTH;
		int h = PICTUREHIGHT;
		int backImgHight;
		int height = YohoZineApplication.SCREEN_H;
		int width = YohoZineApplication.SCREEN_W;
		// Integer math multiplies before dividing to keep precision: a 720x1280 screen gives
		// 720*916/640 = 1030; a 480x800 screen gives 480*916/640 + 25 = 712.
		if (height > 800) {
			backImgHight = width * h / w;
		} else {
			backImgHight = width * h / w + 25;
		}
		layoutParams = new RelativeLayout.LayoutParams(width, backImgHight);
		vImageBack.setLayoutParams(layoutParams);
		// Null when the cached file is absent or unreadable, which leaves the tiles on their
		// default drawables below.
		pageInfo = (PageTwoInfo) SerializeUtil
				.FileToObject(Const.ZINEFRISTPAGEINFO);
		if (pageInfo != null) {
			// 动态获取的图片
			vInformation.setSource(pageInfo.newIcon, R.drawable.shared_defaultone,false);
			vTopic.setSource(pageInfo.collectionIcon,R.drawable.shared_defaulttwo, false);
			vMagazine.setSource(pageInfo.magazineIcon,R.drawable.shared_defaultthree, false);
			// 快讯内容
			vInformationText.setText(pageInfo.newContent);
			vTopicText.setText(pageInfo.collectionContent);

			// 动态获取的图片内容
			vWallPaper.setSource(pageInfo.wallPaperIcon,R.drawable.cover_wallpaper, false);
			vMagazineText.setText(pageInfo.magazineContent);
			vWallPaperText.setText(pageInfo.wallPaperContent);
		} else {// 默认图
			vInformation.setSource(null, R.drawable.shared_defaultone, false);
			vTopic.setSource(null, R.drawable.shared_defaulttwo, false);
			vMagazine.setSource(null, R.drawable.shared_defaultthree, false);
			vWallPaper.setSource(null, R.drawable.cover_wallpaper, false);
		}
		// Uses the shorter screen side, so in landscape the banner is sized from the height.
		if (width > height) {
			width = height;
		}
		if (width > 0) {
			// For a width of 720 this gives 720*220/640 = 247 pixels.
			int bannerHeight = width * BANNER_H / BANNER_W;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, bannerHeight);

			vBannerLayout.setLayoutParams(lp);
		}

		// Cached ads are shown at once; notifyDataSetChanged is needed because the adapter count
		// switches from 0 to Integer.MAX_VALUE once the list is non-null.
		mADDatasList = mYohoFragmentManager.getBannerInfo();
		mViewPager.getAdapter().notifyDataSetChanged();
		// Page dots are built only when there is more than one ad.
		if (null != mADDatasList && mADDatasList.size() > 1) {
			initBannerInfo();
		}
		// Fresh ads are fetched only while a network is connected; otherwise a short toast reports
		// the network error.
		if (yohoIsNetworkAvailable()) {
			new DownAdInfoTask().execute();
		} else {
			yohoNoNetDialogShow();
		}
	}

	@Override
	protected void onResume() {
		Random random = new Random();
		if (pageInfo != null) {
			if (pageInfo.pageTwoBack != null) {
				// With three background URLs this picks 0, 1 or 2, so each return to the screen
				// may show a different one.
				location = random.nextInt(pageInfo.pageTwoBack.length);
				String[] back = pageInfo.pageTwoBack;
				if (back != null) {
					vImageBack.setSource(back[location],
							R.drawable.homepage_launchmiddleside, false);
				}
			} else {
				vImageBack.setSource(null, R.drawable.pagetwobg, false);
			}
		} else {
			vImageBack.setSource(null, R.drawable.pagetwobg, false);
		}
		
		// The first tick comes five seconds after resuming, then one every five seconds; the
		// TimerTask runs on the timer thread, so it only posts a message and mHandler moves the
		// pager on the main thread.
		if (null == mTimer) {
			mTimer = new Timer();
			TimerTask timeTask = new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			};
			mTimer.scheduleAtFixedRate(timeTask, TIMER_INTERVAL,
					TIMER_INTERVAL);
		}
		super.onResume();
	}

	public void setListener() {

		vInformation.setOnClickListener(this);
		vInformationWord.setOnClickListener(this);
		vInformationText.setOnClickListener(this);
		vTopic.setOnClickListener(this);
		vTopicWord.setOnClickListener(this);
		vTopicText.setOnClickListener(this);
		vMagazine.setOnClickListener(this);
		vMagazineWord.setOnClickListener(this);
		vMagazineText.setOnClickListener(this);
		vWallPaper.setOnClickListener(this);
		vWallPaperWord.setOnClickListener(this);
		vWallPaperText.setOnClickListener(this);
		vSet.setOnClickListener(this);
		// Down and move stop auto-advance so it does not fight a drag; up schedules a new timer,
		// since a cancelled Timer cannot be reused.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				Logger.i("ss", "ACTION： " + action);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (null != mTimer) {
						mTimer.cancel();
						mTimer = null;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (null == mTimer) {
						mTimer = new Timer();
						TimerTask timeTask = new TimerTask() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(0);
							}
						};
						mTimer.scheduleAtFixedRate(timeTask, TIMER_INTERVAL,
								TIMER_INTERVAL);
					}
					break;

				default:
					break;
				}
				// Returning false leaves the touch to the pager itself, so swiping still works.
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(new ZineViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Folds the endless pager position onto an ad index: with 3 ads, position 7
				// becomes 1.
				position = position % mADDatasList.size();
				mCurPageIndex = position;
				setBannerAndFlag(mCurPageIndex);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		// The icon, word image and text of each tile all open the same screen, each with the same
		// slide-in transition.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.information_icon:
		case R.id.information_text_icon:
		case R.id.information_text:
			intent.setClass(getApplicationContext(),
					NewFragmentListActivity.class);
			intent.putExtra("info", "info");
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		case R.id.topic_icon:
		case R.id.topic_text_icon:
		case R.id.topic_text:
			intent.setClass(getApplicationContext(),
					CollectionChannelActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		case R.id.magazine_icon:
		case R.id.magazine_text_icon:
		case R.id.magazine_text:
			intent.setClass(getApplicationContext(), ShelfFrameActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		case R.id.wallpaper_icon:
		case R.id.wallpaper_text_icon:
		case R.id.wallpaper_text:
			intent.setClass(getApplicationContext(), WallPaperActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		case R.id.pagetwo_set:
			intent.setClass(getApplicationContext(), ZineSetActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
			break;
		}
	}

	// Finish all threads when the user presses the back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = true;
		// Back stops the download pool with shutdownNow, marks unfinished downloads as paused,
		// then finishes and ends the whole process; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExecutorService excutorService = DownloadThreadPool.getInstance()
					.getPool();
			if (excutorService != null && !excutorService.isShutdown()) {
				excutorService.shutdownNow();
			}
			MagazineManager manager = MagazineManager.getInstance();
			manager.setContext(getApplicationContext());
			manager.updateThreadStatusToPaused();

			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}

	private Handler versionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The last non-null version received is kept, so a later message without an object
			// still uses it.
			if (msg.obj != null) {
				newVersionInfo = (VersionBaseInfo) msg.obj;
			}
			if (newVersionInfo != null) {
				// Only what == 0 posts the update notification.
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

	public void showNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getText(R.string.app_name))
				.setContentText(getText(R.string.zine_find_newversion))
				.setTicker(getText(R.string.zine_find_newversion));
		Intent intent = new Intent(this, UpdateDialogActivity.class);

		// The new version travels to UpdateDialogActivity under the key "newVersion";
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
		// 0.
		Bundle bundle = new Bundle();
		bundle.putSerializable("newVersion", newVersionInfo);
		intent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		NotificationManager mgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0, so a repeated post replaces the earlier one; auto-cancel removes it
		// once tapped.
		mgr.notify(0, builder.build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class DeleteOldZineTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 500 ms before deleting; an interrupt during the wait skips the deletion.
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

	private void deleteOldZines() {
		List<String> magazineIdLocalList = new ArrayList<String>();
		List<String> mineMagazinesIDSFromDB = DAOFactory
				.getIMagazineDAOInstance(getApplicationContext())
				.findMineMagazineIds();

		File sourceDir = new File(Const.SOURCE);
		// When the database lists no owned magazines, everything under Const.ZINE and Const.SOURCE
		// is deleted.
		if (mineMagazinesIDSFromDB == null
				|| mineMagazinesIDSFromDB.size() == 0) {
			Log.v("tag", "deletestart--" + System.currentTimeMillis());
			FileUtil.delAllFile(Const.ZINE);
			FileUtil.delAllFile(Const.SOURCE);
			Log.v("tag", "deleteend--" + System.currentTimeMillis());
		} else {
			// 删除不再属于用户的杂志文件
			if (sourceDir.isDirectory()) {
				// Only files ending with ConfigManager.ZINE_SUFFIX are looked at; the name cut at
				// its last dot is taken as the magazine id.
				File[] files = sourceDir.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(ConfigManager.ZINE_SUFFIX);
					}
				});
				for (File file : files) {
					String fileName = file.getName();
					int index = fileName.lastIndexOf(".");
					fileName = fileName.substring(0, index);
					// A file whose id is not owned is removed together with the folder Const.ZINE
					// plus that id.
					if (!mineMagazinesIDSFromDB.contains(fileName)) {
						file.delete();
						FileUtil.delFolder(Const.ZINE + fileName);
					}
				}

			}
		}
	}

	private void initBannerInfo() {
		// One dot view per ad; removeAllViews first keeps a second call, after the download
		// finishes, from adding a duplicate set.
		int iLen = mADDatasList.size();
		mImageViews = new ImageView[iLen];
		mBannerFlag.removeAllViews();
		for (int i = 0; i < iLen; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 0, 5, 0);
			imageView.setBackgroundDrawable(null);
			mImageViews[i] = imageView;

			mBannerFlag.addView(imageView);
		}
		// Moves the pager to the ad index without animation and highlights the matching dot.
		mViewPager.setCurrentItem(mCurPageIndex, false);
		setBannerAndFlag(mCurPageIndex);
	}

	private void setBannerAndFlag(int index) {
		// Does nothing unless the index is inside the list and the dots exist; otherwise exactly
		// the dot at index is set active and all others normal.
		if (null != mADDatasList && mADDatasList.size() > index
				&& null != mImageViews) {
			for (int i = 0; i < mImageViews.length; i++) {
				ImageView imageView = mImageViews[i];
				if (i == index) {
					imageView.setImageResource(R.drawable.cover_pointer_active);// 选中
				} else {
					imageView.setImageResource(R.drawable.cover_pointer_normal);
				}
			}
		}
	}

	private boolean yohoIsNetworkAvailable() {
		// True only when an active network exists, reports connected and is in the CONNECTED
		// state.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		return false;
	}

	private void yohoNoNetDialogShow() {
		Toast.makeText(getApplicationContext(),R.string.network_error, Toast.LENGTH_SHORT).show();
	}

	private class DownAdInfoTask extends AsyncTask<Void, Void, List<AdInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<AdInfo> doInBackground(Void... params) {

			// Runs off the main thread; only a non-empty result is saved. The list the pager
			// shows is replaced on the main thread in onPostExecute, with the pager told of it.
			List<AdInfo> adList = mYohoFragmentManager.getAdInfo();
			if (null != adList && adList.size() > 0) {
				mYohoFragmentManager.saveBanner(adList);
			}
			return adList;
		}

		@Override
		protected void onPostExecute(List<AdInfo> result) {
			super.onPostExecute(result);
			// The result replaces the cached list even when null or empty; a null result leaves
			// the adapter with zero pages.
			mADDatasList = result;
			mViewPager.getAdapter().notifyDataSetChanged();
			if (null != mADDatasList && mADDatasList.size() > 1) {
				initBannerInfo();
			}
		}

	}

	class ViewpagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages make the banner scroll without end; each position is folded
			// onto an ad by modulo.
			return null != mADDatasList ? Integer.MAX_VALUE : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each position gets a new view; its click handler reads mCurPageIndex rather than
			// position, so it opens the ad the dots mark.
			AsyncImageView imageView = new AsyncImageView(
					getApplicationContext());

			imageView.setOnClickListener(new View.OnClickListener() {
				String type = "";
				String fid = "";
				Intent mLoadIntent = new Intent();
				Bundle bundle = new Bundle();

				@Override
				public void onClick(View v) {
					if (yohoIsNetworkAvailable()) {
						if (null != mADDatasList
								&& null != mADDatasList.get(mCurPageIndex)
								&& !mADDatasList.get(mCurPageIndex)
										.getAdImages().equals("")) {

							AdInfo data = mADDatasList.get(mCurPageIndex);
							if (data != null) {
								type = data.getAdType();
								fid = data.getAdFid();
								// Types "fragment" and "collection" open FragmentContentActivity
								// with fid and type in the extras; any other type string is parsed
								// as a URI and opened with ACTION_VIEW.
								if ("fragment".equals(type)) {
									bundle.putString("fid", fid);
									bundle.putString("type", type);
									mLoadIntent.setClass(
											getApplicationContext(),
											FragmentContentActivity.class);
								} else if ("collection".equals(type)) {// 跳转前台专辑模版
									bundle.putString("fid", fid);
									bundle.putString("type", type);
									mLoadIntent.setClass(
											getApplicationContext(),
											FragmentContentActivity.class);
								} else { // 打开浏览器
									Intent intent = new Intent();
									Uri uri = Uri.parse(type);
									intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
									return;
								}
							}
							mLoadIntent.putExtras(bundle);
							startActivity(mLoadIntent);

						}
					} else {
						yohoNoNetDialogShow();
					}

				}
			});
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Positions inside the list use their own ad; later ones fold by modulo, so with 3 ads
			// position 5 shows ad 2. The drawable is the placeholder used when the image is empty.
			if(null!=mADDatasList&&mADDatasList.size()>position){
				if("".equals(mADDatasList.get(position).getAdImages())){
					imageView.setSource("",R.drawable.homepage_topbackground, false);
				}else{
			imageView.setSource(mADDatasList.get(position).getAdImages(),R.drawable.homepage_topbackground, false);
				}
			}else{
			imageView.setSource(mADDatasList.get(position%mADDatasList.size()).getAdImages(),R.drawable.homepage_topbackground, false);
			}
			// Added at index 0; isViewFromObject matches the view to its page by identity.
			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so the adapter keeps no state across recreation.
			return null;
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Skips the tick when no ads are loaded or when a shorter list has left the index
				// out of range.
				if (null == mADDatasList || mADDatasList.size() <= mCurPageIndex) {
					return;
				}
				// Advances one ad and wraps after the last, e.g. with 3 ads: 0, 1, 2, 0. The endless
				// pager scrolls on to its next position, which folds to that ad: a jump back of more
				// than one page over Integer.MAX_VALUE pages would spin ViewPager.populate.
				mCurPageIndex++;
				if (mCurPageIndex >= mADDatasList.size()) {
					mCurPageIndex = 0;
				}
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);

				break;
			}
			super.handleMessage(msg);
		}

	};
}
