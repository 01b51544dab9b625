/*
 * Shows the user's locally stored magazines in a list, switches the rows between normal and delete
 * mode, and keeps each row in step with its download. onCreate points the shared MagazineManager
 * and the ZineShelfAdapter at this fragment's Handler, and onResume registers it again, leaves
 * delete mode and reloads the list from the database. Download messages carry a DownLoadInfo; the
 * handler finds the row's ZineView by magazine id in viewMap, updates it, writes the new state
 * through the DAO and mirrors that state into mMineMagazines. This keeps the list in memory
 * matching the database without a reload.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.adapter.ZineShelfAdapter;
import cn.prirator.magazinegirl.controller.DeleteFilesThread;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.download.DownLoadFileThread;
import cn.prirator.magazinegirl.download.DownLoadInfo;
import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.Magazine.DownloadStatus;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.ui.ShelfFrameActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.widget.ZineView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class ZineMineFragment extends Fragment {

	private ListView vListMine;
	/**
	 * In-memory copy of the shelf, reloaded on each resume; every handler case that writes a
	 * magazine's state to the DAO also patches the matching entry here.
	 */
	private List<Magazine> mMineMagazines;
	private ZineShelfAdapter mAdapter;
	private Context mContext;
	private MagazineManager mManager;
	/**
	 * Lives in the host activity's layout, not in this fragment's, which is why it is looked up
	 * through getActivity().
	 */
	private ImageButton vDeleteAndDoneBtn;
	/**
	 * Passed to the adapter and read by the handler with a magazine id as key, to reach the row
	 * view of a download.
	 */
	private HashMap<String, ZineView> viewMap;

	public ZineMineFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is stored in the MagazineManager singleton, so it does not hold
		// on to this activity.
		mContext = this.getActivity().getApplicationContext();
		mManager = MagazineManager.getInstance();
		mManager.setContext(mContext);
		mManager.setHandler(mHandler);
		MobclickAgent.onError(this.getActivity());
		viewMap = new HashMap<String, ZineView>();
		// Created with no data; getMineMagazinesFromLocal supplies the list on every resume.
		mAdapter = new ZineShelfAdapter(getActivity(), null, viewMap, mManager);
		mAdapter.setHandler(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_zine_mine, container, false);
		vListMine = (ListView) v.findViewById(R.id.shelf_list);
		vDeleteAndDoneBtn = (ImageButton) this.getActivity().findViewById(
				R.id.delete_done_imagebtn);
		SystemLogUtils.writeLog(this.getActivity(), "visitMyMagazines", null);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on every resume so the singleton's messages reach this fragment's
		// handler once it is visible again.
		mManager.setContext(mContext);
		mManager.setHandler(mHandler);
		// Resuming always leaves delete mode: the adapter, the button icon and the activity's
		// switcher are reset together so that they agree.
		mAdapter.setSwitcher(0);
		vDeleteAndDoneBtn.setImageResource(R.drawable.selector_delete_ico);
		ShelfFrameActivity.resetSwitcher();
		getMineMagzinesFromLocal();
		MobclickAgent.onResume(getActivity());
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

	public void setNeedDeleted(boolean flag) {
		// 1 = editable (delete mode), 0 = normal
		if (flag) {
			mAdapter.setSwitcher(1);
		} else {
			mAdapter.setSwitcher(0);
		}
		// A null or empty shelf skips the loop but still refreshes the adapter with the new mode.
		if (mMineMagazines != null && mMineMagazines.size() != 0) {
			for (Magazine magazine : mMineMagazines) {
				magazine.setNeedDeleted(flag);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the shelf from the database and rebinds the adapter; the delete button is hidden when
	 * the result is null or empty, since there is nothing to delete.
	 */
	private void getMineMagzinesFromLocal() {
		mMineMagazines = mManager.getMineMagazinesFromDB();
		if (mMineMagazines != null && mMineMagazines.size() > 0) {
			vDeleteAndDoneBtn.setVisibility(View.VISIBLE);
		} else {
			vDeleteAndDoneBtn.setVisibility(View.GONE);
		}
		mAdapter.setDataSource(mMineMagazines);
		vListMine.setAdapter(mAdapter);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			DownLoadInfo info = null;
			// A message with no DownLoadInfo is ignored entirely, and super.handleMessage is not
			// called for it either.
			if (msg.obj != null) {
				info = (DownLoadInfo) msg.obj;
			}
			if (info != null) {
				// The view is null when no row is registered for this id; the database and the
				// in-memory list are still updated in that case.
				ZineView view = viewMap.get(info.getMagazineId());
				switch (msg.what) {
				case DownLoadFileThread.CONNECTING: // connecting
					if (view != null) {
						view.startConneting();
					}
					// A fresh Magazine that carries only the id and the new status is the argument
					// for the DAO update.
					Magazine connectingMagazine = new Magazine();
					connectingMagazine.setId(info.getMagazineId());
					connectingMagazine.setDownLoadStatus(DownloadStatus.CONNECTING);
					DAOFactory.getIMagazineDAOInstance(mContext)
							.updateDownloadStatus(connectingMagazine);

					for (Magazine magazine : mMineMagazines) {
						if (connectingMagazine.getId().equals(magazine.getId())) {
							magazine.setDownLoadStatus(DownloadStatus.CONNECTING);
							break;
						}
					}
					break;
				case DownLoadFileThread.DOWNLOADING: // progress update
					if (view != null) {
						int progress = info.getmProgress();
						view.updateBarValue(progress);
					}
					// Progress ticks do not write a status. The total size is stored only when it
					// differs from the copy in memory. For example, the first tick with 5000 bytes
					// against a stored -1 writes once, and later ticks with 5000 write nothing.
					Magazine sizedMagazine = new Magazine();
					sizedMagazine.setId(info.getMagazineId());
					long totalBytes = info.getTotalBytes();
					for (Magazine magazine : mMineMagazines) {
						if (sizedMagazine.getId().equals(magazine.getId())
								&& totalBytes != magazine.getTotalBytes()) {
							sizedMagazine.setTotalBytes(totalBytes);
							magazine.setTotalBytes(sizedMagazine.getTotalBytes());
							DAOFactory.getIMagazineDAOInstance(mContext)
									.updateTotalBytes(sizedMagazine);
							break;
						}
					}
					break;
				case DownLoadFileThread.START: // download started
					if (view != null) {
						view.startDownload();

						int progress = info.getmProgress();
						// A resumed download starts with progress above zero, so the bar is
						// restored immediately instead of waiting for the next tick.
						if (progress > 0) {
							view.updateBarValue(progress);
						}
					}
					Magazine downloadingMagazine = new Magazine();
					downloadingMagazine.setId(info.getMagazineId());
					downloadingMagazine.setDownLoadStatus(DownloadStatus.DOWNLOADING);
					DAOFactory.getIMagazineDAOInstance(mContext)
							.updateDownloadStatus(downloadingMagazine);

					for (Magazine magazine : mMineMagazines) {
						if (downloadingMagazine.getId().equals(magazine.getId())) {
							magazine.setDownLoadStatus(DownloadStatus.DOWNLOADING);
							break;
						}
					}
					break;
				case DownLoadFileThread.PAUSE: // paused
					if (view != null) {
						view.pauseDownload();
					}
					Magazine pausedMagazine = new Magazine();
					pausedMagazine.setId(info.getMagazineId());
					pausedMagazine.setDownLoadStatus(DownloadStatus.PAUSED);
					DAOFactory.getIMagazineDAOInstance(mContext)
							.updateDownloadStatus(pausedMagazine);

					for (Magazine magazine : mMineMagazines) {
						if (pausedMagazine.getId().equals(magazine.getId())) {
							magazine.setDownLoadStatus(DownloadStatus.PAUSED);
							break;
						}
					}
					break;
				case DownLoadFileThread.FINISHED: // download finished
					// The H5 handling runs with or without a view. The FINISHED status below is
					// written in both cases.
					if(!info.isH5()){
						if (view != null) {
							view.finishDownload();
						}
					}else{
						if (view != null) {
							view.finishUnCompress();
						}
						updateH5DownLoadedStatus(info);
						Magazine pauseMagazine = new Magazine();
						pauseMagazine.setId(info.getMagazineId());
						mManager.pausedDownLoad(pauseMagazine, true);
					}
					Magazine finishedMagazine = new Magazine();
					finishedMagazine.setId(info.getMagazineId());
					finishedMagazine.setDownLoadStatus(DownloadStatus.FINISHED);
					finishedMagazine.setTotalBytes(info.getTotalBytes());
					DAOFactory.getIMagazineDAOInstance(mContext)
							.updateDownloadStatus(finishedMagazine);

					for (Magazine magazine : mMineMagazines) {
						if (finishedMagazine.getId().equals(magazine.getId())) {
							magazine.setDownLoadStatus(DownloadStatus.FINISHED);
							// The total is filled in only when the copy in memory has none (zero
							// or below); a known size is left as it is.
							if (magazine.getTotalBytes() <= 0) {
								magazine.setTotalBytes(info.getTotalBytes());
								DAOFactory.getIMagazineDAOInstance(mContext)
										.updateTotalBytes(magazine);
							}
							break;
						}
					}

					break;
				case DownLoadFileThread.ISUNCOMPRESS: // uncompress finished
					if (view != null) {
						view.finishUnCompress();
					}
					Magazine uncompressedMagazine = new Magazine();
					String mapKey = info.getMagazineId();
					uncompressedMagazine.setId(mapKey);
					uncompressedMagazine.setIsUncompress(1);

					// Removing the entry from threadMap means this id no longer counts as an
					// active download thread.
					if (DownloadManager.checkThreadExist(mapKey)) {
						DownloadManager.threadMap.remove(mapKey);
					}
					DAOFactory.getIMagazineDAOInstance(mContext)
							.updateCompressStatus(uncompressedMagazine);

					for (Magazine magazine : mMineMagazines) {
						if (uncompressedMagazine.getId().equals(magazine.getId())) {
							magazine.setIsUncompress(1);
							break;
						}
					}
					break;
				// Handled like PAUSE: the row shows paused and PAUSED is stored, so the download
				// can be started again from the row.
				case DownLoadFileThread.ERROR: // paused
					if (view != null) {
						view.pauseDownload();
					}
					Magazine interruptedMagazine = new Magazine();
					interruptedMagazine.setId(info.getMagazineId());
					interruptedMagazine.setDownLoadStatus(DownloadStatus.PAUSED);
					DAOFactory.getIMagazineDAOInstance(mContext)
							.updateDownloadStatus(interruptedMagazine);

					for (Magazine magazine : mMineMagazines) {
						if (interruptedMagazine.getId().equals(magazine.getId())) {
							magazine.setDownLoadStatus(DownloadStatus.PAUSED);
							break;
						}
					}
					break;
				case DownLoadFileThread.INSTALLERROR: // download error: reset the magazine
					// The whole reset, including the file cleanup and database update, runs whether
					// or not the view is present.
					if (view != null) {
						view.initStatus();
					}
					Magazine failedMagazine = new Magazine();
					failedMagazine.setId(info.getMagazineId());
					Toast.makeText(mContext,
							R.string.zine_install_fail, Toast.LENGTH_SHORT)
							.show();
					// The archive at Const.SOURCE + id + ZINE_SUFFIX is deleted on this thread;
					// DeleteFilesThread runs on a new thread for the remaining files.
					if (FileUtil
							.isFileExist(Const.SOURCE + failedMagazine.getId()
									+ ConfigManager.ZINE_SUFFIX)) {
						FileUtil.deleteFile(Const.SOURCE + failedMagazine.getId()
								+ ConfigManager.ZINE_SUFFIX);
					}
					DeleteFilesThread task = new DeleteFilesThread(failedMagazine
							.getId());
					new Thread(task).start();
					failedMagazine.setDownLoadStatus(DownloadStatus.INIT);
					// A total of -1 together with INIT marks the magazine as never downloaded,
					// in the database and in memory alike.
					failedMagazine.setTotalBytes(-1);
					failedMagazine.setIsUncompress(0);
					// isDeleted is written to the database only; the in-memory entry below resets
					// just the status, the total and the uncompress flag.
					failedMagazine.setIsDeleted(1);

					if (DownloadManager.checkThreadExist(failedMagazine.getId())) {
						DownloadManager.threadMap.remove(failedMagazine.getId());
					}
					DAOFactory.getIMagazineDAOInstance(mContext)
							.updateOperation(failedMagazine);

					for (Magazine magazine : mMineMagazines) {
						if (failedMagazine.getId().equals(magazine.getId())) {
							magazine.setDownLoadStatus(DownloadStatus.INIT);
							magazine.setTotalBytes(-1);
							magazine.setIsUncompress(0);
							break;
						}
					}
					break;
				case DownLoadFileThread.CLEARTHREAD: // pause the download
					Magazine quitMagazine = new Magazine();
					quitMagazine.setId(info.getMagazineId());
					mManager.pausedDownLoad(quitMagazine, true);
					break;
					
				case DownLoadFileThread.UPDATE_SECTION_DOWNLOAD_STATES: // H5 section finished
					// Marks this H5 section as downloaded ("1") with its byte count in the
					// database, then sets the same on the matching section in memory.
					DAOFactory.getIMagazineDAOInstance(mContext).updateMagazineSectionDownStates(info.getMagazineId(), info.getSectionId(), "1", info.getH5DownLoadByte());
					
					for(Magazine magazine : mMineMagazines){
						if(info.getMagazineId().equals(magazine.getId())){
							for(MagazineSession mSession:  magazine.getLsMagSession()){
								// String.valueOf turns the session's section id into a string so
								// it can be compared with the id string in info.
								if(String.valueOf(mSession.getSectionId()).equals(info.getSectionId())){
									mSession.setDownLoadState(1);
									mSession.setDownLoadBytes(info.getH5DownLoadByte());
									break;
								}
							}
							break;
						}
					}
					break;
					
				case DownLoadFileThread.UPDATE_SECTION_PAUSE_DOWNLOAD_BYTES: // H5 section paused
					// Same as the section-finished case, but with state "0" and the partial byte
					// count at the moment of the pause.
					DAOFactory.getIMagazineDAOInstance(mContext).updateMagazineSectionDownStates(info.getMagazineId(), info.getSectionId(), "0", info.getH5DownLoadByte());
					
					for(Magazine magazine : mMineMagazines){
						if(info.getMagazineId().equals(magazine.getId())){
							for(MagazineSession mSession:  magazine.getLsMagSession()){
								if(String.valueOf(mSession.getSectionId()).equals(info.getSectionId())){
									mSession.setDownLoadState(0);
									mSession.setDownLoadBytes(info.getH5DownLoadByte());
									break;
								}
							}
							break;
						}
					} 
					
					// The sections are read back from the database after the write, so the
					// progress below includes the bytes just saved.
					List<MagazineSession> lsSession = DAOFactory.getIMagazineDAOInstance(mContext).findMagazineSectionsByMagId(info.getMagazineId());
					
					if (view != null) {
						view.setProgress(getH5Progress(caculateH5DownBytes(lsSession), info.getTotalBytes()));
						view.pauseDownload();
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	private int getH5Progress(long fileSize, long totalBytes) {
		// Multiplying by 100.0 keeps the division in floating point before the cast. For example,
		// 350 of 1000 bytes gives 35.0, which becomes 35.
		return (int) ((fileSize * 100.0) / totalBytes);
	}

	// Sums finished section sizes among the first 6 sections, plus the bytes of the first unfinished one
	private long caculateH5DownBytes(List<MagazineSession> lsMagazineSection) {
		// Both branches visit at most the first 6 sections and stop at the first unfinished one.
		// With sections of 100 and 200 bytes finished and a third at 50 of 300 bytes, the result
		// is 100 + 200 + 50 = 350.
		long downByte = 0;
		if (lsMagazineSection.size() <= 6) {
			for (MagazineSession mSession : lsMagazineSection) {
				if (mSession.getDownLoadState() == 0) {
					downByte += mSession.getDownLoadBytes();
					break;
				} else {
					downByte += mSession.getSectionBytes();
				}
			}
		} else {
			for (int i = 0; i < lsMagazineSection.size(); i++) {
				if (i < 6) {
					if (lsMagazineSection.get(i).getDownLoadState() == 0) {
						downByte += lsMagazineSection.get(i).getDownLoadBytes();
						break;
					} else {
						downByte += lsMagazineSection.get(i).getSectionBytes();
					}
				} else {
					break;
				}
			}
		}
		return downByte;
	}

	/**
	 * Marks an H5 magazine as finished and clears its need-update flag in the database. It then
	 * does the same on the entry in memory and fills in that entry's total only if it has none.
	 */
	private void updateH5DownLoadedStatus(DownLoadInfo info) {
		Magazine magazine = new Magazine();
		magazine.setId(info.getMagazineId());
		magazine.setTotalBytes(info.getTotalBytes());
		magazine.setDownLoadStatus(DownloadStatus.FINISHED);
		
		DAOFactory.getIMagazineDAOInstance(mContext).updateDownloadStatus(magazine);
		DAOFactory.getIMagazineDAOInstance(mContext).updateMagazineNeedUpdate(magazine, 0);
		
		for(Magazine mag : mMineMagazines){
			if(magazine.getId().equals(mag.getId())){
				mag.setDownLoadStatus(DownloadStatus.FINISHED);
				mag.setIsNeedUpdate(0);
				if(mag.getTotalBytes() <= 0){
					mag.setTotalBytes(info.getTotalBytes());
					DAOFactory.getIMagazineDAOInstance(mContext).updateTotalBytes(mag);
				}
				break;
			}
		}
	}
}
