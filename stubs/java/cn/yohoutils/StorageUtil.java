// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StorageUtil {
	/** Reads a Java-serialized object; null if the file is missing or anything fails. */
	public static Object FileToObject(String path) {
		return path == null ? null : FileToObject(new File(path));
	}

	public static Object FileToObject(File file) {
		if (file == null || !file.isFile())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** Java-serializes obj to path, creating parent folders and overwriting; true on success. */
	public static boolean SerializeToFile(Object obj, String path) {
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(obj);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int getIntDataFromSharedPreferences(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static boolean saveIntDataBySharedPreferences(Context context, String name, String key, int value) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
