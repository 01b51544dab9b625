/*
 * Passes straight through to StorageUtil to write a Serializable object to a path and to read it
 * back as an Object that the caller must cast.
 */
package cn.prirator.magazinegirl.util;

import java.io.Serializable;

import cn.yohoutils.StorageUtil;

/**
 * 对象序列化到文件/从文件读取
 */
public class SerializeUtil {

	/**
	 * 序列化对象到文件(自动创建父目录)，成功返回true
	 */
	public static boolean SerializeToFile(Serializable obj, String path) {
		return StorageUtil.SerializeToFile(obj, path);
	}

	/**
	 * 从文件读取对象，文件不存在或损坏时返回null
	 */
	public static Object FileToObject(String path) {
		return StorageUtil.FileToObject(path);
	}
}
