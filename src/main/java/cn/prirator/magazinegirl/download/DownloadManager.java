/*
 * Starts and stops per-magazine download tasks and reports their state to a UI Handler.
 * newDownloadThread builds a DownLoadFileThread, records it in the static threadMap under the
 * magazine id, posts CONNECTING when needed, and queues the task on the shared executor from
 * DownloadThreadPool. pausedDownLoad finds the task by id, tells it to quit and removes it.
 * Because threadMap is static, all instances and the static helpers see the same set of tasks, and
 * an id's presence there is how the code tells that a download is active.
 */
package cn.prirator.magazinegirl.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.SystemLogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 下载管理
 */
public class DownloadManager {
	/**
	 * Keyed by magazine id; putting the same id again replaces the earlier task in the map.
	 */
	public static HashMap<String, DownLoadFileThread> threadMap = new HashMap<String, DownLoadFileThread>();
	private Handler mHandler;
	private DownloadThreadPool threadPool;
	private Context mContext;

	public DownloadManager(Context context, Handler handler) {
		this.mHandler = handler;
		threadPool = DownloadThreadPool.getInstance();
		this.mContext = context;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void newDownloadThread(final Magazine magazine) {

		final DownLoadFileThread thread = new DownLoadFileThread(mContext,
				magazine, mHandler);
		// The task is registered before the executor runs it, so checkThreadExist returns true at
		// once.
		threadMap.put(magazine.getId(), thread);
		final Message msg0 = new Message();
		final DownLoadInfo downloadInfo = new DownLoadInfo();

		// For H5 magazines CONNECTING is posted only when isNeedConnecting finds an undownloaded
		// section; otherwise setFinished is called, but the task is still queued below.
		if (magazine.getIsH5() == 1) {// H5杂志
			if (isNeedConnecting(magazine.getLsMagSession())) {
				msg0.what = DownLoadFileThread.CONNECTING;
				downloadInfo.setMagazineId(magazine.getId());
				msg0.obj = downloadInfo;
				mHandler.sendMessage(msg0);// 更新下载状态为连接中
			} else {
				thread.setFinished();
			}
		} else {// 非H5杂志
			msg0.what = DownLoadFileThread.CONNECTING;
			downloadInfo.setMagazineId(magazine.getId());
			msg0.obj = downloadInfo;
			mHandler.sendMessage(msg0);// 更新下载状态为连接中
		}
		ExecutorService pool = threadPool.getPool();
		pool.execute(thread);
	}

	// 前6节（不足6节时为全部节）中是否有下载状态为0的节
	private boolean isNeedConnecting(List<MagazineSession> lsMagazineSection) {
		boolean needConnect = false;
		// Only the first six sections are checked. With eight sections where only the seventh has
		// state 0, the loop reaches i=6 and returns false. With four sections, any state 0 gives
		// true. An empty list gives false.
		if (lsMagazineSection.size() > 6) {
			for (int i = 0; i < lsMagazineSection.size(); i++) {
				if (i < 6) {
					if (lsMagazineSection.get(i).getDownLoadState() == 0) {
						needConnect = true;
						break;
					}
				} else {
					needConnect = false;
					break;
				}
			}
		} else {
			for (MagazineSession section : lsMagazineSection) {
				if (section.getDownLoadState() == 0) {
					needConnect = true;
					break;
				}
			}
		}
		return needConnect;
	}

	/**
	 * 暂停某个刊的下载
	 * 
	 * @param magazine
	 * @param isQuit
	 */
	public void pausedDownLoad(final Magazine magazine, boolean isQuit) {
		String id = magazine.getId();
		Set<String> set_thread = threadMap.keySet();
		if (set_thread.contains(id)) {
			DownLoadFileThread thread = threadMap.get(id);
			thread.setHandler(mHandler);
			thread.quit();
			threadMap.remove(id);
			// submit queues a new run of the same task and returns its Future; cancel(true) keeps
			// that run from starting, or interrupts it if it has begun.
			Future<?> future = threadPool.getPool().submit(thread);
			future.cancel(true);// 停止任务
			// When isQuit is true the task is still stopped and removed, but no PAUSE message is
			// posted and no log entry is written.
			if (!isQuit) {
				Message msg3 = new Message();
				DownLoadInfo downloadInfo = new DownLoadInfo();
				msg3.what = DownLoadFileThread.PAUSE;
				downloadInfo.setMagazineId(magazine.getId());
				msg3.obj = downloadInfo;
				mHandler.sendMessage(msg3);
				SystemLogUtils.writeLog(mContext, "stopDownloading",
						new String[] { magazine.getId(), "idf",
								ConfigManager.NET_TYPE });
			}
		}
	}

	/**
	 * 检测某个杂志的下载线程是否存在
	 * 
	 * @param magazineId
	 */
	public static boolean checkThreadExist(String magazineId) {
		boolean flag = false;
		Set<String> set_thread = threadMap.keySet();
		if (set_thread != null && set_thread.contains(magazineId)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 切换下载通知处理器
	 * 
	 * @param handler
	 */
	public static void setAllThreadHandler(Handler handler) {
		Set<String> set_thread = threadMap.keySet();
		Iterator<String> it = set_thread.iterator();
		// Each registered task gets the new handler. The map must not change during this loop, or
		// the iterator throws ConcurrentModificationException.
		while (it.hasNext()) {
			String key = it.next();
			DownLoadFileThread thread = threadMap.get(key);
			thread.setHandler(handler);
		}
	}

}
