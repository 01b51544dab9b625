/*
 * Shows an image from a url or local path without blocking the main thread. setSource checks the
 * shared memory cache first. On a miss it shows the default image and queues a load, which reads
 * the disk cache, downloads if needed, and posts the bitmap back. mSource is compared there so
 * that a view reused for another address ignores late results.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.imageload.DiskLruCache;
import cn.prirator.magazinegirl.util.imageload.GoogleImageCache;
import cn.prirator.magazinegirl.util.imageload.GoogleUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 异步加载图片（内存缓存 → 磁盘缓存 → 网络下载；本地路径直接解码） */
public class AsyncImageView extends ImageView {

	/**
	 * Shared by all views, so at most three loads run at once and the rest wait in the queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/** 当前要显示的地址，列表行复用时用来丢弃过期的结果 */
	private String mSource;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param source 图片url或本地路径，null或""时只显示默认图
	 * @param defaultResId 默认图，0为无
	 * @param flag 未使用（调用者都传 false）
	 */
	public void setSource(final String source, int defaultResId, boolean flag) {
		mSource = source;
		if (source == null || "".equals(source)) {
			showDefault(defaultResId);
			return;
		}
		// Every call goes through findOrCreateCache, but only the first call in the process
		// decides the cache sizes.
		final GoogleImageCache cache = getCache(getContext());
		Bitmap bitmap = cache.getBitmapFromMemCache(source);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		showDefault(defaultResId);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(cache, source);
				if (loaded == null) {
					return;
				}
				cache.addBitmapToCache(source, loaded);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// This runs on the main thread, where mSource is also written, so the
						// comparison sees the latest address.
						if (source.equals(mSource)) {
							setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private void showDefault(int defaultResId) {
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		} else {
			setImageDrawable(null);
		}
	}

	private static GoogleImageCache getCache(Context context) {
		GoogleImageCache.ImageCacheParams params = new GoogleImageCache.ImageCacheParams(
				ConfigManager.IMAGE_CACHE_DIR);
		// One eighth of the memory class, in bytes. For example, a 64 MB class gives 8 MB.
		params.memCacheSize = 1024 * 1024 * GoogleUtils.getMemoryClass(context) / 8;
		return GoogleImageCache.findOrCreateCache(context, params);
	}

	/** 在工作线程中执行：磁盘缓存，否则下载到磁盘缓存后解码 */
	private static Bitmap load(GoogleImageCache cache, String source) {
		if (!source.startsWith("http://") && !source.startsWith("https://")) {
			return BitmapFactory.decodeFile(source);
		}
		DiskLruCache disk = cache.getDiskCache();
		Bitmap bitmap = disk != null ? disk.get(source) : null;
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(source).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				if (disk == null) {
					// Without a disk cache, the stream is decoded directly.
					return BitmapFactory.decodeStream(in);
				}
				// Storing first and then decoding the stored file means a failed write returns
				// null instead of an image.
				return disk.put(source, in) ? disk.get(source) : null;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
