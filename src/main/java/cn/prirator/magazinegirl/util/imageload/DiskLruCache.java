/*
 * A disk cache holding one file per key, named by a fixed prefix plus the name from
 * Md5FileNameGenerator. put streams into a temporary file, renames it into place, then trims the
 * directory. get touches the file's modification time, which trimToSize uses as the last-use time.
 * Instances come only from openCache, which first checks that the directory is writable.
 */
package cn.prirator.magazinegirl.util.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.prirator.magazinegirl.util.ConfigManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/** 图片磁盘缓存：每个key(url)一个文件，超过上限时按最后使用时间删除最旧的文件 */
public class DiskLruCache {

	private static final String CACHE_FILENAME_PREFIX = "cache_";
	private static final Md5FileNameGenerator sNameGenerator = new Md5FileNameGenerator();

	private final File mCacheDir;
	private final long mMaxCacheByteSize;

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxCacheByteSize = maxByteSize;
	}

	/** 图片缓存目录（与 GoogleImageCache("images") 相同） */
	public static File getDiskDir(Context context) {
		return getDiskCacheDir(context, ConfigManager.IMAGE_CACHE_DIR);
	}

	/** 有SD卡时用外部缓存目录，否则用应用内部缓存目录 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// The external cache dir can be null even when media is mounted, so the internal cache dir
		// is the fallback in both cases.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context
				.getExternalCacheDir() : null;
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return new File(dir, uniqueName);
	}

	/** 目录不能创建或不可写时返回 null */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskLruCache(cacheDir, maxByteSize);
		}
		return null;
	}

	/** key 对应的缓存文件路径，不论文件是否存在 */
	public String createFilePath(String key) {
		// Both put and get use this, so they agree on the file name for a key.
		return new File(mCacheDir, CACHE_FILENAME_PREFIX + sNameGenerator.generate(key)).getAbsolutePath();
	}

	/** 把流写入 key 的缓存文件（先写临时文件再改名），然后按上限清理 */
	public boolean put(String key, InputStream in) {
		File tmp = null;
		OutputStream out = null;
		try {
			// Writing to a temporary file first means get never finds a half-written file under
			// the final name.
			tmp = File.createTempFile("tmp_", null, mCacheDir);
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			out.close();
			out = null;
			// If the rename fails, the temporary copy is removed and nothing is cached.
			if (!tmp.renameTo(new File(createFilePath(key)))) {
				tmp.delete();
				return false;
			}
			// The size limit is enforced only here, after each successful write.
			trimToSize();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (tmp != null) {
				tmp.delete();
			}
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 读取 key 的缓存图片，并刷新其使用时间；没有时返回 null */
	public Bitmap get(String key) {
		File file = new File(createFilePath(key));
		if (!file.exists()) {
			return null;
		}
		// Touching the file marks it as recently used, so trimToSize removes it later than
		// untouched files.
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void clearCache() {
		deleteFiles(mCacheDir);
	}

	/** 清空图片磁盘缓存和内存缓存 */
	public static void clearAllCache(Context context) {
		deleteFiles(getDiskDir(context));
		GoogleImageCache.clearAllMemCaches();
	}

	private void trimToSize() {
		File[] files = mCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		// The total counts every file in the directory, including leftover temporary files.
		for (File f : files) {
			total += f.length();
		}
		if (total <= mMaxCacheByteSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Uses the sign of the difference rather than casting the long to int, which could
				// overflow.
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		// Deletes the oldest files first until the total fits. For example, with a 10 MB limit, a
		// 12 MB total and oldest files of 1.5 MB and 1 MB, both are deleted, leaving 9.5 MB.
		for (int i = 0; i < files.length && total > mMaxCacheByteSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
