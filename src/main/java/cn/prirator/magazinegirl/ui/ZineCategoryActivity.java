/*
 * Shows one magazine category as a scrolling shelf, first filled with a batch of up to DEFAULT_NUM
 * (21) magazines read from the local database, then extended page by page from the server when the
 * list is scrolled to its footer. Pages are fetched on a worker thread (GetCategoryZinesThread),
 * which appends to the shared magazines list and reports to myHandler with a code from 0 to 3;
 * that handler refreshes the adapter and the footer rows. Download threads report to mHandler,
 * which is registered on the shared MagazineManager. For each download state it updates the
 * matching ZineView from viewMap, the database row and the in-memory item. A rightward swipe or
 * the back key closes the screen.
 */
package cn.prirator.magazinegirl.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.adapter.ZineShelfAdapter;
import cn.prirator.magazinegirl.controller.DeleteFilesThread;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.download.DownLoadFileThread;
import cn.prirator.magazinegirl.download.DownLoadInfo;
import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.MetricsUtil;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.widget.ZineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity instance is the lock that keeps page loaders one at a time. lastTime, expTimeBefore
 * and magazines are written by the loader thread and read on the UI thread.
 */
public class ZineCategoryActivity extends FragmentActivity {
	
	private ImageButton vBackBtn;
	private ImageView vImageViewTitle;
	
	private ListView vShelf_list;
	private ZineShelfAdapter mAdapter;

	private LinearLayout llMoreInfoNull;
	private ImageView progresBarWait;
	private View moreinfo;
	private Animation rotation;
	private View moreView;
	
	/**
	 * Category id from the launching intent, kept as the decimal string of a MagazineType int. It
	 * selects the title image, the database and server queries, and the visit-log value.
	 */
	private String type;
	private Context mContext;
	private MagazineManager mManager;
	/**
	 * Shared with ZineShelfAdapter, which receives this map when it is constructed. mHandler looks
	 * up the row view here by magazine id; a missing entry only skips the visual update.
	 */
	private HashMap<String, ZineView> viewMap;
	
	// 当前页面的zine数组
	private List<Magazine> magazines;
	// 当前页面每次获取的zine数组
	private List<Magazine> perReqMags;
	// 当前页面初始的zine数组
	private List<Magazine> initMags;
	
	/**
	 * Release-date boundary for the next server page, kept as a string. It starts as the current
	 * time in epoch seconds and later becomes the release date of the last loaded magazine.
	 */
	private String lastTime;
	/**
	 * Boundary held before the current request. Message code 2 restores it into lastTime after a
	 * failed page.
	 */
	private String expTimeBefore;
	
	/**
	 * Page size for both the database read and each server request. If the database gives fewer
	 * than this at start, a server fetch begins at once.
	 */
	private static int DEFAULT_NUM = 21; 
	private static int DEFAULT_NUM_CUT = 15; 
	private GetCategoryZinesThread mGetCategoryZinesThread;
	
	/*****************滑动状态*************/
	private float mDownX = 0;
	private float mUpX = 0;
	private float mDownY = 0;
	private float mUpY = 0;
	private long mStartTime = 0;
	/**
	 * Running sum of move offsets from the down point; it is added to on every ACTION_MOVE and
	 * never reset here.
	 */
	private int mTotaldx = 0;
	
	/**
	 * Receives download-thread events: msg.what is a DownLoadFileThread code and msg.obj a
	 * DownLoadInfo. Messages without a DownLoadInfo are dropped, and even super.handleMessage is
	 * skipped for them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			DownLoadInfo downloadInfo = null;
			if(msg.obj != null){
				downloadInfo = (DownLoadInfo)msg.obj;
			}
			if(null != downloadInfo){
				// Null when no row is registered under this id. Every case checks it and still
				// does its database and list work.
				ZineView view = viewMap.get(downloadInfo.getMagazineId());
				switch(msg.what){
				case DownLoadFileThread.CONNECTING:
					if(view != null){
						view.startConneting();
					}
					
					// 将数据库中的status改成CONNECTING
					Magazine connectingMagazine = new Magazine();
					connectingMagazine.setId(downloadInfo.getMagazineId());
					connectingMagazine.setDownLoadStatus(Magazine.DownloadStatus.CONNECTING);
					
					// The throwaway Magazine carries only the id and the new status into the DAO
					// update.
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(connectingMagazine);
					
					// 将列表里面的项改成CONNECTING
					for(Magazine mag : magazines){
						// Only the first item with the same id is changed. Ids are compared with
						// equals, so list order does not matter.
						if(connectingMagazine.getId().equals(mag.getId())){
							mag.setDownLoadStatus(Magazine.DownloadStatus.CONNECTING);
							break;
						}
					}
					
					break;
				case DownLoadFileThread.DOWNLOADING:
					if(view != null){
						int finishPercent = downloadInfo.getmProgress();
						view.updateBarValue(finishPercent);
					}
					
					Magazine sizedMagazine = new Magazine();
					sizedMagazine.setId(downloadInfo.getMagazineId());
					sizedMagazine.setTotalBytes(downloadInfo.getTotalBytes());
					
					// 根据ID来改变列表里面的项
					for(Magazine mag : magazines){
						// The size is written to the database only when the reported total differs
						// from the listed item's, so repeated ticks with the same total cost one
						// write. A magazine missing from magazines, such as one shown only from
						// initMags, gets no size write here.
						if(sizedMagazine.getId().equals(mag.getId()) && sizedMagazine.getTotalBytes() != mag.getTotalBytes()){
							sizedMagazine.setTotalBytes(downloadInfo.getTotalBytes());
							mag.setTotalBytes(sizedMagazine.getTotalBytes());
							DAOFactory.getIMagazineDAOInstance(mContext).updateTotalBytes(sizedMagazine);
							break;
						}
					}
					
					break;
				// A resumed download can already have progress, so the bar is set right away when
				// progress is above zero.
				case DownLoadFileThread.START:
					if(view != null){
						view.startDownload();
						int progress = downloadInfo.getmProgress();
						if(progress > 0){
							view.updateBarValue(progress);
						}
					}
					
					Magazine downloadingMagazine = new Magazine();
					downloadingMagazine.setId(downloadInfo.getMagazineId());
					downloadingMagazine.setDownLoadStatus(Magazine.DownloadStatus.DOWNLOADING);
					
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(downloadingMagazine);
					for(Magazine mag : magazines){
						if(downloadingMagazine.getId().equals(mag.getId())){
							mag.setDownLoadStatus(Magazine.DownloadStatus.DOWNLOADING);
							break;
						}
					}
					break;
				// An error is handled exactly like a pause: the row shows paused and the stored
				// status becomes PAUSED.
				case DownLoadFileThread.PAUSE:
				case DownLoadFileThread.ERROR:
					if(view != null){
						view.pauseDownload();
					}
					
					Magazine pausedMagazine = new Magazine();
					pausedMagazine.setId(downloadInfo.getMagazineId());
					pausedMagazine.setDownLoadStatus(Magazine.DownloadStatus.PAUSED);
					
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(pausedMagazine);
					for(Magazine mag : magazines){
						if(pausedMagazine.getId().equals(mag.getId())){
							mag.setDownLoadStatus(Magazine.DownloadStatus.PAUSED);
							break;
						}
					}
					break;
				case DownLoadFileThread.INSTALLERROR:
					// The failure cleanup runs whether or not a view is registered for this id: the
					// file is deleted, the download thread is dropped and the row is reset to
					// INIT.
					if(view != null){
						// 1. 错误的，设置初始状态
						view.initStatus();
					}
					// 2. 删除文件, 3. 更新存储
					Magazine magazine = new Magazine();
					magazine.setId(downloadInfo.getMagazineId());
					// 删除文件，显示提示框
					Toast.makeText(mContext, R.string.zine_install_fail, Toast.LENGTH_SHORT).show();
					
					// The downloaded archive is at Const.SOURCE + id + ZINE_SUFFIX. It is deleted
					// on this thread, while a DeleteFilesThread for the same id runs on a new
					// thread.
					if(FileUtil.isFileExist(Const.SOURCE+magazine.getId()+ConfigManager.ZINE_SUFFIX)){
						// 删除文件
						FileUtil.deleteFile(Const.SOURCE+magazine.getId()+ConfigManager.ZINE_SUFFIX);
					}
					
					// 多线程进行删除
					DeleteFilesThread task = new DeleteFilesThread(magazine.getId());
					new Thread(task).start();
					
					// updateOperation stores all four reset values, including isDeleted 1. The
					// in-memory item below gets only the status, the size and the uncompress flag.
					magazine.setDownLoadStatus(Magazine.DownloadStatus.INIT);
					magazine.setTotalBytes(-1);
					magazine.setIsUncompress(0);
					magazine.setIsDeleted(1);
					
					//删除任务
					if(DownloadManager.checkThreadExist(magazine.getId())){
						DownloadManager.threadMap.remove(magazine.getId());
					}
					
					DAOFactory.getIMagazineDAOInstance(mContext).updateOperation(magazine);
					
					for(Magazine mag : magazines){
						if(magazine.getId().equals(mag.getId())){
							mag.setDownLoadStatus(Magazine.DownloadStatus.INIT);
							mag.setTotalBytes(-1);
							mag.setIsUncompress(0);
							break;
						}
					}
					break;
				// Only the uncompress flag is stored and mirrored. The thread entry for the id is
				// also dropped from DownloadManager.threadMap.
				case DownLoadFileThread.ISUNCOMPRESS:
					if(view != null){
						view.finishUnCompress();
					}
					
					Magazine uncompressedMagazine = new Magazine();
					String id = downloadInfo.getMagazineId();
					uncompressedMagazine.setId(id);
					uncompressedMagazine.setIsUncompress(1);
					
					if(DownloadManager.checkThreadExist(id)){
						DownloadManager.threadMap.remove(id);
					}
					
					DAOFactory.getIMagazineDAOInstance(mContext).updateCompressStatus(uncompressedMagazine);
					
					for(Magazine mag : magazines){
						if(uncompressedMagazine.getId().equals(mag.getId())){
							mag.setIsUncompress(1);
							break;
						}
					}
					break;
				case DownLoadFileThread.FINISHED:
					// H5 downloads skip the separate uncompress step: they are shown as
					// uncompressed and marked finished here, with or without a view.
					if(downloadInfo.isH5()){
						if(view != null){
							view.finishUnCompress();
						}
						updateH5DownLoadedStatus(downloadInfo);
						
						// After an H5 download is marked done, it is passed to
						// mManager.pausedDownLoad with true, the same call that CLEARTHREAD makes.
						Magazine pauseMagazine = new Magazine();
						pauseMagazine.setId(downloadInfo.getMagazineId());
						mManager.pausedDownLoad(pauseMagazine, true);
					}else if(view != null){
						view.finishDownload();
					}
					// FINISHED and the reported total are stored for every download, H5 or not.
					// For H5 this repeats the status write already made in
					// updateH5DownLoadedStatus.
					Magazine finishedMagazine = new Magazine();
					finishedMagazine.setId(downloadInfo.getMagazineId());
					finishedMagazine.setTotalBytes(downloadInfo.getTotalBytes());
					finishedMagazine.setDownLoadStatus(Magazine.DownloadStatus.FINISHED);
					
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(finishedMagazine);
					for(Magazine mag : magazines){
						if(finishedMagazine.getId().equals(mag.getId())){
							mag.setDownLoadStatus(Magazine.DownloadStatus.FINISHED);
							// A size of zero or less means none was recorded, for example -1 after
							// an install-failure reset, so the finished total fills it.
							if(mag.getTotalBytes() <= 0){
								mag.setTotalBytes(downloadInfo.getTotalBytes());
								DAOFactory.getIMagazineDAOInstance(mContext).updateTotalBytes(mag);
							}
							break;
						}
					}
					break;
				// Only hands the id to MagazineManager.pausedDownLoad with true. No view, database
				// or list update happens here.
				case DownLoadFileThread.CLEARTHREAD:
					Magazine quitMagazine = new Magazine();
					quitMagazine.setId(downloadInfo.getMagazineId());
					mManager.pausedDownLoad(quitMagazine, true);
					break;
				// One H5 section has finished. Its state is stored as "1" with its byte count,
				// then copied into the matching section of the listed magazine.
				case DownLoadFileThread.UPDATE_SECTION_DOWNLOAD_STATES:
					DAOFactory.getIMagazineDAOInstance(mContext).updateMagazineSectionDownStates(
				    		downloadInfo.getMagazineId(), downloadInfo.getSectionId(), "1", downloadInfo.getH5DownLoadByte());
					
					for(Magazine mag : magazines){
						if(downloadInfo.getMagazineId().equals(mag.getId())){
							// Section ids are ints on MagazineSession but strings on DownLoadInfo,
							// so the match goes through String.valueOf; for example id 12 matches
							// "12".
							for(MagazineSession section : mag.getLsMagSession()){
								if(String.valueOf(section.getSectionId()).equals(downloadInfo.getSectionId())){
									section.setDownLoadState(1);
									section.setDownLoadBytes(downloadInfo.getH5DownLoadByte());
									break;
								}
							}
							break;
						}
					}
					
					break;
				// A paused H5 section is stored as "0" with the bytes reached so far. The bar is
				// then rebuilt from the database, not from the message.
				case DownLoadFileThread.UPDATE_SECTION_PAUSE_DOWNLOAD_BYTES:
					DAOFactory.getIMagazineDAOInstance(mContext).updateMagazineSectionDownStates(
				    		downloadInfo.getMagazineId(), downloadInfo.getSectionId(), "0", downloadInfo.getH5DownLoadByte());
					
					for(Magazine mag : magazines){
						if(downloadInfo.getMagazineId().equals(mag.getId())){
							for(MagazineSession section : mag.getLsMagSession()){
								if(String.valueOf(section.getSectionId()).equals(downloadInfo.getSectionId())){
									section.setDownLoadState(0);
									section.setDownLoadBytes(downloadInfo.getH5DownLoadByte());
									break;
								}
							}
							break;
						}
					}
					
					// The sections are read back after the write above, so the sum includes the
					// section just paused.
					List<MagazineSession> lsMagazineSection = DAOFactory.getIMagazineDAOInstance(mContext).findMagazineSectionsByMagId(downloadInfo.getMagazineId());
					long h5DownByte = caculateH5DownBytes(lsMagazineSection);
					
					// Percentage of the reported total; for example 350 of 1000 bytes gives 35.
					int h5Per = getH5Progress(h5DownByte, downloadInfo.getTotalBytes());
					if(view != null){
						view.setProgress(h5Per);
						view.pauseDownload();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
		
	};
	
	/**
	 * Handles the paging result codes posted by GetCategoryZinesThread: 0 means a new page was
	 * added, 1 means no more data, 2 a network error, and 3 a page equal to the stored first
	 * batch.
	 */
	private Handler myHandler = new Handler(){
		// For any code but 3, a non-empty magazines list is handed to the adapter in place of the
		// database batch, and the loading row is hidden.
		public void handleMessage(Message msg){
			// 先进行列表刷新
			if(magazines != null && magazines.size() > 0 
					&& msg != null && msg.what != 3){
				System.out.println(magazines.get(0).getLsMagSession());
				mAdapter.setDataSource(magazines);
				moreinfo.setVisibility(View.INVISIBLE);
				progresBarWait.clearAnimation();
			}
			
			if(msg != null){
				switch (msg.what) {
				case 0:
					llMoreInfoNull.setVisibility(View.GONE);
					break;
				// The "no more" row appears only when more than nine magazines are listed; with
				// nine or fewer it stays hidden.
				case 1:
					if(magazines.size() > 9){
						llMoreInfoNull.setVisibility(View.VISIBLE);
					}else{
						llMoreInfoNull.setVisibility(View.GONE);
					}
					break;
				// Puts back the boundary that was held before the failed request, then stops the
				// spinner.
				case 2:
					lastTime = expTimeBefore;
					moreinfo.setVisibility(View.INVISIBLE);
					progresBarWait.clearAnimation();
					Toast.makeText(ZineCategoryActivity.this, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
					break;
				// The list is not refreshed for this code, and another loader starts at once from
				// the last item in magazines, which now includes the repeated page.
				case 3:
					llMoreInfoNull.setVisibility(View.GONE);
					
					// Without network no retry is scheduled; a later scroll to the footer can
					// start one.
					if(ConfigManager.isNetAvailable){
						// 第一步：需要加载更多
						mGetCategoryZinesThread = new GetCategoryZinesThread();
						Thread myThread = new Thread(mGetCategoryZinesThread);
						myThread.start();
						moreinfo.setVisibility(View.VISIBLE);
						progresBarWait.startAnimation(rotation);
					}else{
						Toast.makeText(ZineCategoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	};
	
	/**
	 * findViews must run before init, which sets the adapter and scroll listener on the list view.
	 * getData must run after both, because it uses mManager and mAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zinecategory);
			
		// 初始化集合
		magazines = new ArrayList<Magazine>();
		perReqMags = new ArrayList<Magazine>();
		initMags = new ArrayList<Magazine>();
		
		findViews();
		init();
		setListeners();
		
		//先从数据库进行数据拉取，然后再进行网络拉取
		getData();
		
		// With network, a server fetch starts only when the database gave fewer than DEFAULT_NUM
		// magazines; otherwise loading waits for a scroll to the footer. Without network only a
		// toast appears.
		if(ConfigManager.isNetAvailable){
			// 第二步：执行线程，从服务器获取更多
			if(initMags.size() < DEFAULT_NUM){
				mGetCategoryZinesThread = new GetCategoryZinesThread();
				Thread myThread = new Thread(mGetCategoryZinesThread);
				myThread.start();
			}
		}else{
			Toast.makeText(ZineCategoryActivity.this, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
		}
		
		// type is compared as the decimal string of the enum's int, the same form getData uses.
		String typeString = (Magazine.MagazineType.intOf(Magazine.MagazineType.GIRL_FASHION))+"";
		String[] args = new String[1];
		// The visit log records "0" for the GIRL_FASHION type and "1" for any other type.
		if(typeString.equals(type)){
			args[0] = "0";
		}else{
			args[0] = "1";
		}
		SystemLogUtils.writeLog(this, "visitCategory", args);
	}

	/**
	 * Builds the list footer from activity_homepage_moreinfo: more_info_null is the "no more" row
	 * and more_info_linear is the loading row with a spinning image.
	 */
	private void findViews() {
		vBackBtn = (ImageButton) findViewById(R.id.btnBack);
		vImageViewTitle = (ImageView) findViewById(R.id.image_title);
		vShelf_list = (ListView) findViewById(R.id.shelf_list);
		
		// More Info 类
		moreView = LayoutInflater.from(this).inflate(R.layout.activity_homepage_moreinfo, null);
		llMoreInfoNull = (LinearLayout) moreView.findViewById(R.id.more_info_null);
		ViewGroup.LayoutParams layoutParams = llMoreInfoNull.getLayoutParams();
		// Both footer rows get the same height: a dimension resource passed through
		// MetricsUtil.getCurrentHeightSize and scaled by CURRENT_DENSITY/160, the ratio of screen
		// density to the 160 dpi baseline.
		layoutParams.height = (int) (MetricsUtil.getCurrentHeightSize(
				(int)getResources().getDimension(R.dimen.activity_splash_textview_logoname_margin_bottom)) * MetricsUtil.CURRENT_DENSITY / 160.0);
		llMoreInfoNull.setLayoutParams(layoutParams);
		// The footer makes getCount one larger than the data size. The scroll check in init relies
		// on this to detect that the footer is visible.
		vShelf_list.addFooterView(moreView);
				
		moreinfo = moreView.findViewById(R.id.more_info_linear);
		ViewGroup.LayoutParams more_layoutParams = moreinfo.getLayoutParams();
		more_layoutParams.height = (int)(MetricsUtil.getCurrentHeightSize(
				(int)getResources().getDimension(R.dimen.activity_splash_textview_logoname_margin_bottom)) * MetricsUtil.CURRENT_DENSITY / 160.0);
		moreinfo.setLayoutParams(more_layoutParams);
		progresBarWait = (ImageView) moreView.findViewById(R.id.more_info_progress);
		rotation = AnimationUtils.loadAnimation(
				this, R.anim.progress_anim);
		// The spinner runs until clearAnimation().
		rotation.setRepeatCount(Animation.INFINITE);
		
	}

	/**
	 * Registers mHandler on the shared MagazineManager so download events reach this screen. It
	 * also creates the adapter with no data; getData supplies the first list.
	 */
	private void init() {
		mContext = getApplicationContext();
		mManager = MagazineManager.getInstance();
		mManager.setHandler(mHandler);
		mManager.setContext(mContext);
		
		viewMap = new HashMap<String, ZineView>();
		mAdapter = new ZineShelfAdapter(this, null, viewMap, mManager);
		vShelf_list.setAdapter(mAdapter);
		
		mManager.checkSDCardFolder();
		
		// 添加上拉加载的listener，
		vShelf_list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

			// Paging is decided only when scrolling stops, not on each onScroll call.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 第一步： 判断当前的listview是否已经滑到最后一个
						if(vShelf_list.getLastVisiblePosition() == (vShelf_list.getCount() - 1) && 
								llMoreInfoNull.getVisibility() != View.VISIBLE){
							// flag blocks a load without network only when something is already
							// listed or stored. When both lists are empty, flag stays true and the
							// network check further down decides.
							boolean flag = false;
							// 列表和初始数据都为空时直接继续，否则需要有网络
							if(magazines.size() != 0 || initMags.size() > 0){
								if(ConfigManager.isNetAvailable){
									flag = true;
								}else{
									Toast.makeText(ZineCategoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
								}
							}else{
								flag = true;
							}
							// 第一步：如果当前列表项页中有项，直接获取当前项中最后一个
							if(flag){
								// 第一步：判断有没有数据
								if(magazines.size() == 0 && initMags.size() > 0){
									// First page after the database batch: magazines is still
									// empty, so the boundary is compared with the release date of
									// the last stored magazine.
									if(lastTime != initMags.get(initMags.size()-1).getReleaseDate()){	// 通过比较时间来比较有无数据需要拉取
										if(ConfigManager.isNetAvailable){
											// 第一步：需要加载更多
											mGetCategoryZinesThread = new GetCategoryZinesThread();
											Thread myThread = new Thread(mGetCategoryZinesThread);
											myThread.start();
											moreinfo.setVisibility(View.VISIBLE);
											progresBarWait.startAnimation(rotation);
										}else{
											Toast.makeText(ZineCategoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
										}
									}
								}else{
									// With nothing stored and nothing loaded there is no last item: load the first page.
									if(magazines.size() == 0 || lastTime != magazines.get(magazines.size()-1).getReleaseDate()){	// 通过比较时间来比较有无数据需要拉取
										// Later pages compare the boundary with the release date
										// of the last loaded item before starting a loader and the
										// spinner.
										if(ConfigManager.isNetAvailable){
											// 第一步：需要加载更多
											mGetCategoryZinesThread = new GetCategoryZinesThread();
											Thread myThread = new Thread(mGetCategoryZinesThread);
											myThread.start();
											moreinfo.setVisibility(View.VISIBLE);
											progresBarWait.startAnimation(rotation);
										}else{
											Toast.makeText(ZineCategoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						}
						break;

						default:
							break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	/**
	 * The back button closes the screen with the same slide-out animation as the back key.
	 */
	private void setListeners() {
		vBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
			}
		});
		
	}

	/**
	 * Reads the category from the magazineType string in the "bundle" extra. The title image is
	 * set only for GIRL_FASHION and GIRL_SPECIAL, and nothing is loaded when type is absent.
	 */
	private void getData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		type = bundle.getString("magazineType");
		if(type != null){
			if(type.equals((Magazine.MagazineType.intOf(Magazine.MagazineType.GIRL_FASHION)+""))){
				vImageViewTitle.setImageResource(R.drawable.shared_yohoetitle);
			}else if(type.equals((Magazine.MagazineType.intOf(Magazine.MagazineType.GIRL_SPECIAL)+""))){
				vImageViewTitle.setImageResource(R.drawable.shared_specialtitle);
			}
			
			// 初始的时候因为没有LastTime，所以需要将当前的时间作为分界线
			lastTime = (System.currentTimeMillis()/1000)+"";

			// initMags is both the first adapter data and the reference page for isListSame;
			// magazines stays empty until a server page arrives.
			initMags =mManager.getOneCategoryMagFromDB(type, lastTime, DEFAULT_NUM);
			mAdapter.setDataSource(initMags);
		}
		
	}
	
	/**
	 * 获取分类的期刊，上拉加载
	 **/
	private class GetCategoryZinesThread implements Runnable{
		@Override
		public void run() {
			// One loader at a time: a second one started meanwhile pages on from what the first
			// appended.
			synchronized (ZineCategoryActivity.this) {
				// Without network only the toast is posted; the request below still runs with the
				// current boundary.
				if(!ConfigManager.isNetAvailable){
					// A toast needs the UI thread's looper.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ZineCategoryActivity.this, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					// Pages on from the last listed item and saves the old boundary in
					// expTimeBefore for message code 2. With nothing listed it uses the current
					// time, as getData does for the first boundary.
					if(magazines != null && magazines.size() > 0){
						expTimeBefore = lastTime;
						lastTime = magazines.get(magazines.size()-1).getReleaseDate();
					}else{
						lastTime = (System.currentTimeMillis()/1000)+"";
					}
				}
			
				// The result replaces perReqMags, which isListSame compares against initMags.
				// YohoZineApplication.hasException is read right after the call to tell an empty
				// answer from a failed one.
				perReqMags = mManager.getFirstThreeMagsForMore(DEFAULT_NUM, type, lastTime, "0",
							ZineCategoryActivity.this);
			
				// An empty page (null when the server sent no magazines) with no recorded exception
				// means the end has been reached (code 1), whether or not anything was shown before.
				// An empty page with an exception means a network error (code 2). Any other result
				// is appended.
				if ((perReqMags == null || perReqMags.size() == 0) && 
						!YohoZineApplication.hasException){
					// 网络获取的时候，返回的perReqMags.size()是0而且不是hasException这种情况，
					// 才不用进行上拉服务器处理，否则需要
					myHandler.sendEmptyMessage(1);
				}else if((perReqMags == null || perReqMags.size() == 0) && 
						YohoZineApplication.hasException){
				
					// 返回空并且出现异常的情况下，提示该网络拉取失败了
					myHandler.sendEmptyMessage(2);
				}else {
					// 获取新的中间对象，并拼接
					// The pages are joined in a new list, so the handlers and the adapter on the UI
					// thread never see the list they hold grow under them.
					List<Magazine> joined = new ArrayList<Magazine>(magazines);
					// Duplicates are not filtered. For example, 0 listed items plus a page of 21
					// gives 21, and a page equal to the stored batch is still appended, then
					// caught by isListSame.
					joined.addAll(perReqMags);
					magazines = joined;
				
					// 列表数据无变化，唯一能判断的就是无更多了
					if(isListSame()){
						// With code 3, myHandler skips the refresh and starts another loader,
						// which pages on from the last appended item.
						myHandler.sendEmptyMessage(3);
					}else{
						myHandler.sendEmptyMessage(0);
					}
				}
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 记录手势，向右滑动足够远或足够快时关闭页面
	 */
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Every event still reaches the views, except an ACTION_UP taken as a closing swipe. An
		// ACTION_UP that is not a swipe falls through into default.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX= ev.getX(0);
			mDownY = ev.getY(0);
			mStartTime = System.currentTimeMillis();
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_UP:
			mUpX = ev.getX(0);
			mUpY = ev.getY(0);
			

			long time = System.currentTimeMillis();
			time = time - mStartTime;
			// Offsets are measured from the last ACTION_DOWN and cut to whole pixels; a positive X
			// offset means a move to the right.
			int X_offset = (int)(mUpX - mDownX);
			int Y_offset = (int)(mUpY - mDownY);
			if(Math.abs(X_offset) > Math.abs(Y_offset)) {	// 如果在X轴上滑动的距离大于在Y轴上滑动的距离
				float speed = 0.0f;
				if(time > 0) {
					speed = (float)X_offset / (float)time;
				}
				// speed is in pixels per millisecond, scaled by 10000. For example, 120 px in 100
				// ms gives 1.2 and iSpeed 12000, which is over 8000, so the screen closes although
				// 120 is under 150. A leftward swipe gives negative values and never closes it.
				// With time 0, speed stays 0 and only distance counts.
				int iSpeed = (int)(speed * 10000);
					if(X_offset > 150 || iSpeed > 8000) {
						finish();//向右滑动 横向执行的finish函数
						overridePendingTransition(0, R.anim.zine_right_out);
						return true;		
					}
			}
			
			// 点击区域
			if(Math.abs(Y_offset) < 15 && Math.abs(X_offset) < 15){
				return super.dispatchTouchEvent(ev);
			}
			
		default:
			return super.dispatchTouchEvent(ev);
			
		// Moves only add the offset from the down point into mTotaldx before normal dispatch.
		case MotionEvent.ACTION_MOVE:
			float currentX = ev.getX(0);
			int dx = (int)(currentX - mDownX);
			
			float currentY = ev.getY(0);
			int dy = (int)(currentY - mDownY);
			mTotaldx += dx;


			break;
			
		}
		return super.dispatchTouchEvent(ev);		
	}
	
	/**
	 * The back key closes the screen with the back button's animation and reports the key as
	 * handled; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCdoe, KeyEvent event){
		boolean handled;
		if(keyCdoe == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
			handled = true;
		}else{
			handled = super.onKeyDown(keyCdoe, event);
		}
		return handled;
	}
	
	/**
	 * 如果当前网络返回的期刊在现有的期刊列表中存在，则表示無更多了
	 * 如果返回的期刊在现在的期刊列表中不存在，则说明还有新的期刊，直接返回
	 */
	private boolean isListSame(){
		
		// 在网络已经返回了的情况下，显示無更多了
		if(initMags != null && initMags.size() > 0){
			// Returns true only when initMags is non-empty and the page, no longer than initMags,
			// equals it item by item from the start (Magazine.equals). For stored [A,B,C], the
			// page [A,B] gives true, while [A,X] or [A,B,C,D] gives false.
			for(int i = 0; i<perReqMags.size(); i++){
				// 返回的比现在的多，肯定有新的
				if(perReqMags.size() > initMags.size()){
					return false;
				}
				// 列表中没有对应的期刊项，返回false， 表示进行新的加载更多
				if(!initMags.get(i).equals(perReqMags.get(i))){
					return false;
				}
			}
		}else{
			// 没有存储的期刊时，返回的都是新的
			return false;
		}

		return true;
	}
	
	/**
	 * Marks an H5 magazine finished and not needing an update, in the database and in the listed
	 * item. The total is written to the item and its row only when none was recorded.
	 */
	private void updateH5DownLoadedStatus(DownLoadInfo downloadInfo){
		Magazine magazine = new Magazine();
		magazine.setId(downloadInfo.getMagazineId());
		magazine.setTotalBytes(downloadInfo.getTotalBytes());
		magazine.setDownLoadStatus(Magazine.DownloadStatus.FINISHED);

		DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(magazine);
		DAOFactory.getIMagazineDAOInstance(mContext).updateMagazineNeedUpdate(magazine, 0);
		
		for(Magazine mag : magazines){
			if(magazine.getId().equals(mag.getId())){
				mag.setDownLoadStatus(Magazine.DownloadStatus.FINISHED);
				mag.setIsNeedUpdate(0);
				if(mag.getTotalBytes() <= 0){
					mag.setTotalBytes(downloadInfo.getTotalBytes());
					DAOFactory.getIMagazineDAOInstance(mContext).updateTotalBytes(mag);
				}
				break;
			}
		}
		
	}
	
	/**
	 * The division is done in double; for example 40 of 200 bytes gives 20. The fraction is cut,
	 * not rounded.
	 */
	private int getH5Progress(long fileSize, long totalSize){
		return (int)(fileSize * 100.0 / totalSize);
	}
	
	/**
	 * Counts sections in order, at most six. Each finished section adds its full size, and the
	 * first unfinished one adds its partial bytes and ends the count. For example, two finished
	 * sections of 100 and 200 bytes, then one with 50 partial bytes, give 350. Both branches walk
	 * the list the same way.
	 */
	private long caculateH5DownBytes(List<MagazineSession> lsMagazineSection){
		long h5DownByte = 0;
		if(lsMagazineSection.size() <= 6){
			for(MagazineSession section : lsMagazineSection){
				if(section.getDownLoadState() == 0){
					h5DownByte += section.getDownLoadBytes();
					break;
				}else{
					h5DownByte += section.getSectionBytes();
				}
			}
		}else{
			for(int i = 0; i < lsMagazineSection.size(); i++){
				if(i < 6){
					if(lsMagazineSection.get(i).getDownLoadState() == 0){
						h5DownByte += lsMagazineSection.get(i).getDownLoadBytes();
						break;
					}else{
						h5DownByte += lsMagazineSection.get(i).getSectionBytes();
					}
				}else{
					break;
				}
			}
		}
		
		return h5DownByte;
	}
}
