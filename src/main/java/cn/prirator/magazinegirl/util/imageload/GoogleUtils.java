/*
 * Helpers for sizing caches: free space on a path and the app's memory class.
 */
package cn.prirator.magazinegirl.util.imageload;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;

public class GoogleUtils {

	/** path 所在分区的可用字节数；path 不存在时取最近的已存在上级目录 */
	public static long getUsableSpace(File path) {
		// Walking up to an existing parent lets callers ask about a directory not yet created.
		// With no existing ancestor, the result is 0.
		while (path != null && !path.exists()) {
			path = path.getParentFile();
		}
		if (path == null) {
			return 0;
		}
		return path.getUsableSpace();
	}

	/** 应用可用内存（MB） */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
