package cn.prirator.magazinegirl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象序列化到文件/从文件读取
 */
public class SerializeUtil {

	/**
	 * 序列化对象到文件(自动创建父目录)，成功返回true
	 */
	public static boolean SerializeToFile(Serializable obj, String path) {
		ObjectOutputStream out = null;
		try {
			File parent = new File(path).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(obj);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 从文件读取对象，文件不存在或损坏时返回null
	 */
	public static Object FileToObject(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
