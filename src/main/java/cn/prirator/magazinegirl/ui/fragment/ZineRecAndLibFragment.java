/*
 * Shows a shelf list of magazines and keeps each entry's download state in step with messages from
 * download threads. On resume the list is loaded from the local database; when the network is up,
 * a worker fetches category "3" magazines, and only if that returns some does LoadShelfHandler
 * start a second worker for category "4", after which both results replace the list contents.
 * Download threads report through mHandler, which the manager and adapter receive in onCreate.
 * Each message updates the magazine's ZineView from viewMap, writes the change to the database,
 * and mirrors it in the in-memory magazines list the adapter shows.
 */
package cn.prirator.magazinegirl.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.adapter.EzineAdapter;
import cn.prirator.magazinegirl.controller.DeleteFilesThread;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.download.DownLoadFileThread;
import cn.prirator.magazinegirl.download.DownLoadInfo;
import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.Magazine.DownloadStatus;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.widget.ZineView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ZineRecAndLibFragment extends Fragment {
	private MagazineManager mManager;
	private List<Magazine> magazines;
	/**
	 * Number of magazines requested both from the database in onResume and from each network
	 * fetch.
	 */
	private final int ZINENUM = 6;
	private Context mContext;
	private static final String IMAGE_CACHE_DIR = "images";
	/*storage each magazine ref with download,view,progress*/
	private HashMap<String,ZineView> viewMap;
	private EzineAdapter mShelfAdapter;
	/**
	 * Guards the network fetch in onActivityCreated; while it is false, each call starts a new
	 * fetch.
	 */
	private boolean isTaskStarted;
	private DownFashionMagsThread mDownFashionMagsThread;
	private DownSpecialMagsThread mDownSpecialMagsThread;
	/**
	 * Bound to the Looper of the thread that constructs the fragment, so the workers' results are
	 * applied there; it carries shelf results only, while mHandler carries download events.
	 */
	private Handler myHandler = new LoadShelfHandler();
	/**
	 * Written by the worker threads and read by LoadShelfHandler after the matching message
	 * arrives.
	 */
	private List<Magazine> fashionMagazines;
	private List<Magazine> specialMagazines;
	private ListView vZineShelfList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps these fields, including the fetched lists, across
		// configuration changes instead of rebuilding the fragment.
		this.setRetainInstance(true);
		// The stored application context is what mManager, the DAOs and the Toasts in mHandler
		// use.
		mContext = getActivity().getApplicationContext();
		mManager = MagazineManager.getInstance();
		mManager.checkSDCardFolder();
		viewMap = new  HashMap<String, ZineView>();
		MobclickAgent.onError(getActivity());
        // The adapter starts with no data and shares viewMap, which mHandler reads to find each
        // magazine's ZineView; the data arrives in onResume.
        mShelfAdapter = new EzineAdapter(getActivity(),null,viewMap,mManager);
        mManager.setContext(mContext);
        // mHandler is already built here because field initializers run when the fragment is
        // constructed, before onCreate.
        mManager.setHandler(mHandler);
        mShelfAdapter.setHandler(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zine_rec_and_lib, container, false);
		vZineShelfList = (ListView) v.findViewById(R.id.shelf_list);
		vZineShelfList.setAdapter(mShelfAdapter);
		// 增加log
		SystemLogUtils.writeLog(getActivity(), "visitRecommended", null) ;
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isTaskStarted) {
			// The second read of ConfigManager.isNetAvailable decides; the fetch is skipped
			// entirely if it is still false after the check call.
			if (!ConfigManager.isNetAvailable) {
				PublicFunction.isNetworkAvailable(getActivity());
			}
			if (ConfigManager.isNetAvailable) {
				mDownFashionMagsThread = new DownFashionMagsThread();
				Thread fashionThread = new Thread(mDownFashionMagsThread);
				fashionThread.start();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // Re-registering on each resume points the manager's callbacks back at this fragment's
        // mHandler.
        mManager.setContext(mContext);
        mManager.setHandler(mHandler);
		MobclickAgent.onResume(getActivity());
		// 从数据库读取杂志列表
		magazines = mManager.getFirstThreeMagsFromDB(ZINENUM);
        mShelfAdapter.setDataSource(magazines);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private class DownFashionMagsThread implements Runnable {
		@Override
		public void run() {
			String lastTime = System.currentTimeMillis() + "";
			// Category "3" with ZINENUM results; the list lands in fashionMagazines on this worker
			// thread, and message 1 hands control to LoadShelfHandler, which starts the special
			// fetch.
			fashionMagazines = mManager.getFirstThreeMags(ZINENUM, "3",
					lastTime, "0", YohoZineApplication.getContext());
			myHandler.sendEmptyMessage(1);
		}
	}


	private class DownSpecialMagsThread implements Runnable {
		@Override
		public void run() {
			String lastTime = System.currentTimeMillis() + "";
			// Same call as the fashion fetch but with category "4"; message 2 tells
			// LoadShelfHandler to merge both lists.
			specialMagazines = mManager.getFirstThreeMags(ZINENUM, "4",
					lastTime, "0", YohoZineApplication.getContext());
			myHandler.sendEmptyMessage(2);
		}
	}
	/**
	 * 更新用户的杂志下载完成信息
	 */
	private void updateH5DownLoadedStatus(DownLoadInfo info) {
		// The throwaway Magazine carries only the id, size and status the DAO updates need.
		Magazine magazine = new Magazine();
		magazine.setId(info.getMagazineId());
		magazine.setTotalBytes(info.getTotalBytes());
		magazine.setDownLoadStatus(Magazine.DownloadStatus.FINISHED);
		DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(magazine);	
		// 重置杂志是否需要更新
		DAOFactory.getIMagazineDAOInstance(mContext).updateMagazineNeedUpdate(magazine, 0);
		// 修改缓存中杂志的更新信息
		Iterator<Magazine> mIterator = magazines.iterator();
		while (mIterator.hasNext()) {
			Magazine mag = mIterator.next();
			if (magazine.getId().equals(mag.getId())) {
				mag.setDownLoadStatus(Magazine.DownloadStatus.FINISHED);
				mag.setIsNeedUpdate(0);
				long totalBytes = mag.getTotalBytes();
				if (totalBytes <= 0) {
					mag.setTotalBytes(info.getTotalBytes());
					DAOFactory.getIMagazineDAOInstance(mContext).updateTotalBytes(mag);
				}
				break;
			}
		}
	}
	/**
	 * 计算h5已下载的大小
	 */
	private long caculateH5DownBytes(List<MagazineSession> lsMagazineSession){
		// Sections are summed in list order, up to the first six: each finished section adds its
		// full size, and the first unfinished one adds its downloaded bytes and ends the sum.
		// Example: finished 100, finished 200, unfinished with 50 downloaded, finished 300 gives
		// 350. An empty list gives 0.
		long downByte = 0;
		if(lsMagazineSession.size() <= 6){
			for (MagazineSession mMagazineSession: lsMagazineSession) {
				if(mMagazineSession.getDownLoadState() == 0){
					// 未完成，取值为已下载的字数
					downByte += mMagazineSession.getDownLoadBytes();
					break;
				}else{
					// 完成，累加整个章节的所有字节数
					downByte += mMagazineSession.getSectionBytes();
				}
			}
		}else{
			// Same sum as above, with the loop cut off after index 5.
			for(int i = 0;i < lsMagazineSession.size();i++){
				if(i < 6){
					if(lsMagazineSession.get(i).getDownLoadState() == 0){
						downByte += lsMagazineSession.get(i).getDownLoadBytes();
						break;
					}else{
						downByte += lsMagazineSession.get(i).getSectionBytes();
					}
				}else{
					break;
				}
			}
		}
		return downByte;
	}
	/**
	 * H5获取进度的算法
	 */
	private int getH5Progress(long fileSize,long totalSize){
		// Percentage truncated toward zero: 350 of 1000 bytes gives 35. The double division means
		// a zero totalSize yields Infinity or NaN, which the cast turns into Integer.MAX_VALUE or
		// 0.
		return  (int) ((fileSize* 100d)/totalSize);
	}
	
	/*handles download status messages*/
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DownLoadInfo info = null;
			// Messages without a DownLoadInfo are ignored entirely, including the call to
			// super.handleMessage.
			if (msg.obj != null) {
				info = (DownLoadInfo) msg.obj;
			}
			if (info != null) {
				// The view is null when viewMap holds no ZineView for this magazine; the database
				// and cache updates in each case still run.
				ZineView view = viewMap.get(info.getMagazineId());
				switch (msg.what) {
				/** Start connecting */
				case DownLoadFileThread.CONNECTING:
					if (view != null) {
						view.startConneting();
					}
					// Each case persists through a new Magazine holding only the id and the
					// changed field, then mirrors that field in the first cached entry with the
					// same id; a magazine not in the cache is only written to the database.
					Magazine magazine = new Magazine();
					magazine.setId(info.getMagazineId());
					magazine.setDownLoadStatus(DownloadStatus.CONNECTING);	
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(magazine);
					// 修改缓存中杂志的更新信息
					Iterator<Magazine> mIterator = magazines.iterator();
					while (mIterator.hasNext()) {
						Magazine mag = mIterator.next();
						if (magazine.getId().equals(mag.getId())) {
							mag.setDownLoadStatus(DownloadStatus.CONNECTING);
							break;
						}
					}
					break;
				/** progress update, store the total size if it changed */
				case DownLoadFileThread.DOWNLOADING:
					if (view != null) {
						int progress = info.getmProgress();
						view.updateBarValue(progress);
					}
					magazine = new Magazine();
					magazine.setId(info.getMagazineId());
					// Nothing is written unless the cached magazine exists and its size differs,
					// so repeated progress messages with the same total cost no database write.
					long newTotalBytes = info.getTotalBytes();
					Iterator<Magazine> mIteratorBytes = magazines.iterator();
					while (mIteratorBytes.hasNext()) {
						Magazine mag = mIteratorBytes.next();
						if (magazine.getId().equals(mag.getId())
								&& newTotalBytes != mag.getTotalBytes()) {
							magazine.setTotalBytes(newTotalBytes);
							mag.setTotalBytes(newTotalBytes);
							DAOFactory.getIMagazineDAOInstance(mContext).updateTotalBytes(magazine);
							break;
						}
					}
					break;
				/** total file size is already received,so we can update progress */
				case DownLoadFileThread.START:
					if (view != null) {
						view.startDownload();
						int progress = info.getmProgress();
						// A positive progress is shown at once; zero leaves the bar as
						// startDownload left it.
						if (progress > 0) {
							view.updateBarValue(progress);
						}
					}
					magazine = new Magazine();
					magazine.setId(info.getMagazineId());
					magazine.setDownLoadStatus(DownloadStatus.DOWNLOADING);
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(magazine);
					// 修改缓存中杂志的更新信息
					Iterator<Magazine> mIterator1 = magazines.iterator();
					while (mIterator1.hasNext()) {
						Magazine mag = mIterator1.next();
						if (magazine.getId().equals(mag.getId())) {
							mag.setDownLoadStatus(DownloadStatus.DOWNLOADING);
							break;
						}
					}
					break;
				/** download paused */
				case DownLoadFileThread.PAUSE:
					if (view != null) {
						view.pauseDownload();
					}
					magazine = new Magazine();
					magazine.setId(info.getMagazineId());
					magazine.setDownLoadStatus(DownloadStatus.PAUSED);
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(magazine);
					// 修改缓存中杂志的更新信息
					Iterator<Magazine> mIterator2 = magazines.iterator();
					while (mIterator2.hasNext()) {
						Magazine mag = mIterator2.next();
						if (magazine.getId().equals(mag.getId())) {
							mag.setDownLoadStatus(DownloadStatus.PAUSED);
							break;
						}
					}
					break;
				/** download is finished */
				case DownLoadFileThread.FINISHED:
					// The H5 status update and pausedDownLoad run whether or not a view exists for
					// this magazine. The FINISHED write below runs either way.
					if (info.isH5()) {
						if (view != null) {
							view.finishUnCompress();
						}
						// updateH5DownLoadedStatus already records FINISHED and clears the update
						// flag before pausedDownLoad with true is called for the same id, so the
						// generic status write below repeats it for H5 magazines.
						updateH5DownLoadedStatus(info);
						Magazine pauseMagazine = new Magazine();
						pauseMagazine.setId(info.getMagazineId());
						mManager.pausedDownLoad(pauseMagazine, true);
					} else if (view != null) {
						view.finishDownload();
					}
					magazine = new Magazine();
					magazine.setId(info.getMagazineId());
					magazine.setDownLoadStatus(DownloadStatus.FINISHED);
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(magazine);				
					// 修改缓存中杂志的更新信息
					Iterator<Magazine> mIterator3 = magazines.iterator();
					while (mIterator3.hasNext()) {
						Magazine mag = mIterator3.next();
						if (magazine.getId().equals(mag.getId())) {
							mag.setDownLoadStatus(DownloadStatus.FINISHED);
							long totalBytes = mag.getTotalBytes();
							if (totalBytes <= 0) {
								mag.setTotalBytes(info.getTotalBytes());
								DAOFactory.getIMagazineDAOInstance(mContext)
										.updateTotalBytes(mag);
							}
							break;
						}
					}
					break;
				/** uncompress is finished */
				case DownLoadFileThread.ISUNCOMPRESS:
					if (view != null) {
						view.finishUnCompress();
					}
					magazine = new Magazine();
					String magazineId = info.getMagazineId();
					magazine.setId(magazineId);
					magazine.setIsUncompress(1);
					// Drops this magazine's entry from DownloadManager.threadMap once unpacking
					// has finished.
					if (DownloadManager.checkThreadExist(magazineId)) {
						DownloadManager.threadMap.remove(magazineId);
					}
					DAOFactory.getIMagazineDAOInstance(mContext).updateCompressStatus(magazine);					
					// 修改缓存中杂志的更新信息
					Iterator<Magazine> mIterator4 = magazines.iterator();
					while (mIterator4.hasNext()) {
						Magazine mag = mIterator4.next();
						if (magazine.getId().equals(mag.getId())) {
							mag.setIsUncompress(1);
							break;
						}
					}
					break;
				/** 暂停下载 */
				case DownLoadFileThread.ERROR:
					// An error is recorded the same way as a pause, so the entry shows as PAUSED.
					if (view != null) {
						view.pauseDownload();
					}
					magazine = new Magazine();
					magazine.setId(info.getMagazineId());
					magazine.setDownLoadStatus(DownloadStatus.PAUSED);
					DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(magazine);
					// 修改缓存中杂志的更新信息
					Iterator<Magazine> mIterator5 = magazines.iterator();
					while (mIterator5.hasNext()) {
						Magazine mag = mIterator5.next();
						if (magazine.getId().equals(mag.getId())) {
							mag.setDownLoadStatus(DownloadStatus.PAUSED);
							break;
						}
					}
					break;
				/** install failed, delete the files and reset the status */
				case DownLoadFileThread.INSTALLERROR:
					// The whole cleanup, including file deletion and the database reset, runs
					// whether or not a view exists for this magazine.
					if (view != null) {
						view.initStatus();
					}
					magazine = new Magazine();
					magazine.setId(info.getMagazineId());
					Toast.makeText(mContext, R.string.zine_install_fail,
							Toast.LENGTH_SHORT).show();
					// 删除ZIP
					if (FileUtil.isFileExist(Const.SOURCE + magazine.getId()
							+ ConfigManager.ZINE_SUFFIX)) {
						FileUtil.deleteFile(Const.SOURCE + magazine.getId()
								+ ConfigManager.ZINE_SUFFIX);
					}
					DeleteFilesThread deleteTask = new DeleteFilesThread(
							magazine.getId());
					new Thread(deleteTask).start();
					magazine.setDownLoadStatus(DownloadStatus.INIT);
					// -1 marks the size as unknown, which lets a later FINISHED message fill it in
					// through the totalBytes <= 0 check.
					magazine.setTotalBytes(-1L);
					magazine.setIsUncompress(0);
					magazine.setIsDeleted(1);
					if (DownloadManager.checkThreadExist(magazine.getId())) {
						DownloadManager.threadMap.remove(magazine.getId());
					}
					DAOFactory.getIMagazineDAOInstance(mContext).updateOperation(magazine);
					// 修改缓存中杂志的更新信息
					Iterator<Magazine> mIterator6 = magazines.iterator();
					while (mIterator6.hasNext()) {
						Magazine mag = mIterator6.next();
						if (magazine.getId().equals(mag.getId())) {
							mag.setDownLoadStatus(DownloadStatus.INIT);
							mag.setTotalBytes(-1L);
							mag.setIsUncompress(0);
							break;
						}
					}
					break;
				case DownLoadFileThread.CLEARTHREAD:
					magazine = new Magazine();
					magazine.setId(info.getMagazineId());
					// Only calls the manager; neither the view nor the cache is touched.
					mManager.pausedDownLoad(magazine, true);
					break;
				case DownLoadFileThread.UPDATE_SECTION_DOWNLOAD_STATES:
					// The section is saved as finished ("1") with its byte count, then the same
					// section in the cached magazine's session list is found by comparing its id
					// as a string with info.getSectionId().
					DAOFactory.getIMagazineDAOInstance(mContext)
							.updateMagazineSectionDownStates(
									info.getMagazineId(), info.getSectionId(),
									"1",
									info.getH5DownLoadByte());
					// 修改缓存中杂志的h5下载状态信息
					Iterator<Magazine> mIterator7 = magazines.iterator();
					while (mIterator7.hasNext()) {
						Magazine mag = mIterator7.next();
						if (info.getMagazineId().equals(mag.getId())) {
							Iterator<MagazineSession> mMagazineSectionIterator = mag
									.getLsMagSession().iterator();
							while (mMagazineSectionIterator.hasNext()) {
								MagazineSession mMagazineSession = mMagazineSectionIterator
										.next();
								if (String.valueOf(
										mMagazineSession.getSectionId())
										.equals(info.getSectionId())) {
									mMagazineSession
											.setDownLoadState(1);
									mMagazineSession
											.setDownLoadBytes(info
													.getH5DownLoadByte());
									break;
								}
							}
							break;
						}
					}
					break;
				case DownLoadFileThread.UPDATE_SECTION_PAUSE_DOWNLOAD_BYTES:
					// Same as the case above but saves the section as unfinished ("0") with the
					// bytes reached so far.
					DAOFactory
							.getIMagazineDAOInstance(mContext)
							.updateMagazineSectionDownStates(
									info.getMagazineId(),
									info.getSectionId(),
									"0",
									info.getH5DownLoadByte());
					// 修改缓存中杂志的h5下载状态信息
					Iterator<Magazine> mIterator8 = magazines.iterator();
					while (mIterator8.hasNext()) {
						Magazine mag = mIterator8.next();
						if (info.getMagazineId().equals(mag.getId())) {
							Iterator<MagazineSession> mMagazineSectionIterator = mag
									.getLsMagSession().iterator();
							while (mMagazineSectionIterator.hasNext()) {
								MagazineSession mMagazineSession = mMagazineSectionIterator
										.next();
								if (String.valueOf(
										mMagazineSession.getSectionId())
										.equals(info.getSectionId())) {
									mMagazineSession
											.setDownLoadState(0);
									mMagazineSession
											.setDownLoadBytes(info
													.getH5DownLoadByte());
									break;
								}
							}
							break;
						}
					}
					// 计算已经下载和h5总进度
					List<MagazineSession> lsMagazineSection = DAOFactory
							.getIMagazineDAOInstance(mContext)
							.findMagazineSectionsByMagId(info.getMagazineId());
					long totalDownLoadByte = caculateH5DownBytes(lsMagazineSection);
					if (view != null) {
						view.setProgress(getH5Progress(totalDownLoadByte,
								info.getTotalBytes()));
						view.pauseDownload();
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Runs the two-step shelf fetch: message 1 starts the special fetch only if the fashion fetch
	 * returned magazines, and message 2 merges only if the special fetch did; any empty or null
	 * result leaves the list loaded from the database.
	 */
	private class LoadShelfHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (fashionMagazines != null && fashionMagazines.size() > 0) {
					mDownSpecialMagsThread = new DownSpecialMagsThread();
					Thread specialThread = new Thread(mDownSpecialMagsThread);
					specialThread.start();
				}
				break;
			case 2:
				if (specialMagazines != null && specialMagazines.size() > 0) {
					// The merge edits the list already handed to the adapter in place, fashion
					// entries first and then special ones, and setDataSource is called again with
					// that same list.
					magazines.clear();
					magazines.addAll(fashionMagazines);
					magazines.addAll(specialMagazines);
					mShelfAdapter.setDataSource(magazines);
				}
				break;
			}
		}
	}
}
