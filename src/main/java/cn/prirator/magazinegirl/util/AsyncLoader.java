/*
 * Runs LoadWork items on a fixed pool of threads fed from a shared FIFO list. Each worker waits on
 * mQueue while it is empty, takes the oldest item, calls load() outside the lock and passes a
 * non-null result to loaded() on that same worker thread.
 */
package cn.prirator.magazinegirl.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 支持多线程的异步加载器*/
public class AsyncLoader<Result> {
	/**
	 * Also the monitor that guards mDone and wakes idle workers.
	 */
	private final ArrayList<WorkItem<Result>> mQueue = new ArrayList<WorkItem<Result>>();
	private boolean mDone;
	private ExecutorService mExecutor;

	private static final String TAG = "AsyncLoader";
	// 无参构造时用一个加载线程
	private int mThreadNum = 1;

	public AsyncLoader() {
		start();
	}

	public AsyncLoader(int threadNum) {
		mThreadNum = threadNum;
		start();
	}

	public void addWork(LoadWork<Result> work, int tag) {
		if (mExecutor == null) {
			start();
		}
		synchronized (mQueue) {
			WorkItem<Result> w = new WorkItem<Result>(work, tag);
			mQueue.add(w);
			mQueue.notifyAll();
		}
	}

	public boolean cancel(int tag) {
		synchronized (mQueue) {
			// Removes every queued item with this tag and always returns true; items already taken
			// by a worker still run.
			for (int i = 0; i < mQueue.size(); i++) {
				if (mQueue.get(i).mTag == tag) {
					Log.d(TAG, "Cancel by tag : " + tag);
					mQueue.remove(i);
					// 移除后下一项前移到当前下标
					i--;
				}
			}
			return true;
		}
	}

	public boolean cancel(LoadWork<Result> work) {
		synchronized (mQueue) {
			int index = findItem(work);
			if (index >= 0) {
				mQueue.remove(index);
				return true;
			}
			return false;
		}
	}

	/**
	 * Callers hold the mQueue lock; matching is by reference, not equals.
	 */
	private int findItem(LoadWork<Result> work) {
		int i;
		for (i = 0; i < mQueue.size(); i++) {
			if (mQueue.get(i).mWork == work) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the tags of the dropped items in queue order.
	 */
	public int[] clearQueue() {
		synchronized (mQueue) {
			int n = mQueue.size();
			int[] tags = new int[n];
			for (int i = 0; i < n; i++) {
				tags[i] = mQueue.get(i).mTag;
			}
			mQueue.clear();
			return tags;
		}
	}

	private class LoadThread implements Runnable {
		public void run() {
			while (true) {
				WorkItem<Result> workItem;
				synchronized (mQueue) {
					if (mDone)
						break;
					if (mQueue.isEmpty()) {
						try {
							mQueue.wait();
						} catch (InterruptedException e) {
						}
						continue;
					}
					workItem = mQueue.remove(0);
				}
				Result result = workItem.mWork.load();
				if (result != null) {
					workItem.mWork.loaded(result);
				}
			}
		}
	}

	private void start() {
		if (mExecutor != null) {
			return;
		}
		mDone = false;
		// Each LoadThread holds one pool thread for its whole life, so at most mThreadNum loads
		// run at once.
		mExecutor = Executors.newFixedThreadPool(mThreadNum);
		for (int i = 0; i < mThreadNum; i++) {
			mExecutor.execute(new LoadThread());
		}
	}

	public void stop() {
		synchronized (mQueue) {
			// Set under the lock with notifyAll so waiting workers wake and exit; items still
			// queued stay in the list and run if addWork restarts the loader.
			mDone = true;
			mQueue.notifyAll();
		}
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	public interface LoadWork<Result> {
		/*
		 * Should return non-null result which will be passed to loaded(). It may return null when
		 * error happens or canceled.
		 */
		Result load();

		void loaded(Result result);
	}

	private static class WorkItem<Result> {
		int mTag;
		LoadWork<Result> mWork;

		WorkItem(LoadWork<Result> work, int tag) {
			mWork = work;
			mTag = tag;
		}
	}
}
