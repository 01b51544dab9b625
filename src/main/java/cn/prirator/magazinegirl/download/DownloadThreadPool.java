/*
 * A singleton, created lazily through a holder class, that owns the executor DownloadManager
 * queues downloads on. By default the executor is single-threaded, so queued downloads run one at
 * a time in the order they were submitted.
 */
package cn.prirator.magazinegirl.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载线程池
 */
public class DownloadThreadPool {
	private  ExecutorService pool = Executors.newSingleThreadExecutor();

	private DownloadThreadPool (){}
	public  static DownloadThreadPool getInstance(){
		return DownloadThreadPoolrHolder.mThreadPool;
	}
	public ExecutorService getPool() {
		return pool;
	}
	public void setPool(ExecutorService pool) {
		this.pool = pool;
	}
	private static class DownloadThreadPoolrHolder {
		static DownloadThreadPool mThreadPool = new DownloadThreadPool();
	}
}
