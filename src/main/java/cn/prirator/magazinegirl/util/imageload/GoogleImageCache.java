/*
 * Keeps one memory cache and one disk cache per unique name for the whole process, registered in a
 * static map. findOrCreateCache builds the pair on first use; later calls with the same name get
 * that instance, and their params are ignored. Bitmaps are added to memory here, while the disk
 * cache is handed out for callers to fill.
 */
package cn.prirator.magazinegirl.util.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.HashMap;

/** 图片缓存：内存 LruCache + 磁盘 DiskLruCache，每个 uniqueName 进程内只有一个实例（首个调用者的参数生效） */
public class GoogleImageCache {

	private static final HashMap<String, GoogleImageCache> sCaches = new HashMap<String, GoogleImageCache>();

	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruCache mDiskCache;

	public static class ImageCacheParams {
		public String uniqueName;
		/** 内存缓存大小（字节） */
		public int memCacheSize = 1024 * 1024 * 5;
		/** 磁盘缓存大小（字节） */
		public long diskCacheSize = 1024 * 1024 * 10;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private GoogleImageCache(Context context, ImageCacheParams params) {
		// Entries are weighed by pixel bytes, so the limit counts bytes, not bitmaps. For example,
		// a 100x100 ARGB_8888 bitmap has 400-byte rows and weighs 40000.
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		mDiskCache = DiskLruCache.openCache(context,
				DiskLruCache.getDiskCacheDir(context, params.uniqueName), params.diskCacheSize);
	}

	public static synchronized GoogleImageCache findOrCreateCache(Context context, ImageCacheParams params) {
		GoogleImageCache cache = sCaches.get(params.uniqueName);
		if (cache == null) {
			// The application context keeps the static map from holding an activity.
			cache = new GoogleImageCache(context.getApplicationContext(), params);
			sCaches.put(params.uniqueName, cache);
		}
		return cache;
	}

	/** 加入内存缓存 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/** 磁盘缓存，存储不可用时为 null */
	public DiskLruCache getDiskCache() {
		return mDiskCache;
	}

	/** 清空内存和磁盘缓存 */
	public void clearCaches() {
		mMemoryCache.evictAll();
		if (mDiskCache != null) {
			mDiskCache.clearCache();
		}
	}

	/**
	 * Only memory is cleared here. Disk files are deleted separately by the caller.
	 */
	static synchronized void clearAllMemCaches() {
		for (GoogleImageCache cache : sCaches.values()) {
			cache.mMemoryCache.evictAll();
		}
	}
}
