/*
 * Helpers for the app's storage. They create the fixed folder set and a .nomedia file, create and
 * copy single files, add up sizes, delete files or whole trees, and unzip archives. Every method
 * is static and works directly on path strings or File objects.
 */
package cn.prirator.magazinegirl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具类
 */
public class FileUtil {

	public FileUtil() {
	}

	/**
	 * 创建程序所需的SD卡目录及.nomedia文件
	 */
	public static void checkSDCardFolder() {
		// Each folder is created with mkdirs, so missing parents are created too; folders that
		// already exist are left alone.
		String[] folders = { Const.SDCARD_ROOT, Const.SOURCE, Const.ZINE, Const.WALLPAPER_DOWNLOAD,
				Const.CACHE, Const.ZINE_AUDIO_RECORD_PATH, Const.ZINE_FRAGMENTCONTENT,
				Const.ZINE_COLLECTIONS_PATH, Const.ZINE_FRAGMENT_PATH, Const.ZINE_FRAGMENT_SHARE,
				Const.COMMENT_PATH, Const.BANNER };
		for (String folder : folders) {
			File f = new File(folder);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		createFile(Const.NOMEDIA);
	}

	/**
	 * 创建文件(含父目录)，失败返回null
	 */
	public static File createFile(String path) {
		File file = new File(path);
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// An existing file is returned untouched, not emptied.
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		// The input is opened outside the try, so if opening fails nothing is left open. The
		// finally closes both streams even when copying throws.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 文件大小，文件不存在时返回0
	 */
	public static long getFileSize(File f) {
		if (f != null && f.exists()) {
			return f.length();
		}
		return 0;
	}

	/**
	 * 文件大小，文件不存在时抛出FileNotFoundException
	 */
	public static long getFileSize(String path) throws FileNotFoundException {
		File f = new File(path);
		// Unlike the File overload, a missing path or a directory throws here instead of returning
		// 0.
		if (!f.isFile()) {
			throw new FileNotFoundException(path);
		}
		return f.length();
	}

	/**
	 * 文件夹内所有文件的字节总数，文件夹不存在时抛出FileNotFoundException
	 */
	public static long getFolderSize(String dir) throws FileNotFoundException {
		File f = new File(dir);
		if (!f.isDirectory()) {
			throw new FileNotFoundException(dir);
		}
		return sizeOf(f);
	}

	private static long sizeOf(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		File[] files = f.listFiles();
		// listFiles returns null for an unreadable directory, which then counts as 0 bytes.
		if (files != null) {
			for (File child : files) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * H5章节解压目录: SOURCE/magId/sectionId/
	 */
	public static String getSectionFilePath(String magId, String sectionId) {
		// For magId "m1" and sectionId "s2" this gives SOURCE + "m1/s2/".
		return Const.SOURCE + magId + "/" + sectionId + "/";
	}

	public static String createAndGetSectionFilePath(String magId, String sectionId) {
		String path = getSectionFilePath(magId, sectionId);
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path) {
		File f = new File(path);
		if (f.isFile()) {
			f.delete();
		}
	}

	/**
	 * 删除文件夹及其中所有内容
	 */
	public static void deleteFolder(String path) {
		delFolder(path);
	}

	public static void delFolder(String path) {
		File f = new File(path);
		// The contents go first because File.delete fails on a non-empty directory.
		if (f.isDirectory()) {
			delAllFile(path);
		}
		f.delete();
	}

	/**
	 * 清空文件夹，保留文件夹本身
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders recurse through delFolder, which empties each one and then removes
				// it.
				delFolder(f.getAbsolutePath());
			} else {
				f.delete();
			}
		}
	}

	/**
	 * 解压zip文件到指定目录
	 */
	public static void UnZipFolder(String zipFile, String outDir) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				// Entry names are resolved relative to outDir, which keeps the archive's folder
				// structure.
				File out = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here as well, because an archive may list a file
				// before its directory entry, or without one.
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				try {
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, so each pass
					// copies exactly one entry.
					while ((len = in.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} finally {
					fos.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
