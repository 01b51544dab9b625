// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils;

import java.io.File;

public class FileUtil {
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
