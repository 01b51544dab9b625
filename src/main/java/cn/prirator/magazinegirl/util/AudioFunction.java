/*
 * Downloads a file over HTTP into a local folder and returns its path. downFile takes the file
 * name from the last URL segment, replaces the characters in unableUsedChar with underscores and
 * skips the network when a non-empty file of that name already exists. Otherwise getInputStream
 * opens the connection and fileInputToSD creates the folder and file and copies the stream into
 * it.
 */
package cn.prirator.magazinegirl.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioFunction {

	private static char unableUsedChar[] = { ':', '*', '?', '\'', '>', '<', '%', '|', '\\', '/' }; // 以下这些符号在文件名中不可用

	/** 下载文件 */
	public static String downFile(Context context, String url, String loaclPath) {
		String localFilePath;
		// Only an empty url yields null here; any other string goes on to be split at its last
		// slash.
		if (!url.startsWith("http://") && "".equals(url)) {
			localFilePath = null;
		} else {
			// For a url ending in /a:b.mp3 the name is a:b.mp3, which is stored as a_b.mp3.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			fileName = getFileName(fileName);
			localFilePath = loaclPath + fileName;
			File file = new File(localFilePath);
			// A zero-length file counts as missing and is downloaded again. When the stream cannot
			// be opened, the expected path is still returned.
			if (!file.exists()|| file.length()<=0) {
				InputStream in = getInputStream(url);
				if (in != null) {// inputStream不为空
					localFilePath = fileInputToSD(fileName, in, loaclPath);
				}
			}
		}
		return localFilePath; // 返回路径

	}

	/** 过滤文件命名中的不可用字符 */
	public static String getFileName(String name) {
		String fileName = name;
		for (int i = 0; i < unableUsedChar.length; i++) {
			try {
				if (fileName.indexOf(unableUsedChar[i]) >= 0) {
					fileName = fileName.replace(unableUsedChar[i], '_'); // 将这些不可以用的字符替换成'_'
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}

	// 通过要下载的文件url获得InputStream
	public static InputStream getInputStream(String imageUrl) {
		URL url;
		HttpURLConnection conn;
		InputStream is = null;
		try {
			url = new URL(imageUrl); // 构造URL
			conn = (HttpURLConnection) url.openConnection(); // 发出连接
			// Only a 200 response yields a stream; any other status or an IOException returns
			// null. The connection stays open for the caller to read from.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 响应码为200时说明连接成功
				is = conn.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			is = null;
		} catch (IOException e) {
			is = null;
		}
		return is;
	}

	// 通过InputSrteam下载文件到sd卡目录
	public static String fileInputToSD(String filename, InputStream inputstream, String localPath) {
		File f = new File(localPath);
		if (!f.exists()) { // 若文件夹不存在
			f.mkdirs(); // 创建文件夹
		}
		String filePath = localPath + filename;
		OutputStream fileOut = null;

		// createNewFile returns false for an existing file, which is then opened and truncated by
		// FileOutputStream.
		File file = createSDFile(localPath, filename);
		if (!file.exists()) { // 若文件不存在,则返回null
			filePath = null;
		} else {
			try {
				fileOut = new FileOutputStream(file); // 打开文件输出流
				byte[] buffer = new byte[1024];
				int size = 0;
				// Copies in 1024-byte chunks until read returns -1.
				while ((size = inputstream.read(buffer)) != -1) { // 读取数据入buffer
					fileOut.write(buffer, 0, size); // 将buffer的数据写入OuputStream
				}
				fileOut.flush(); // 类似于保存操作
			} catch (IOException e) {
				e.printStackTrace();
				// 下载中断：删掉不完整的文件，返回null，下次重新下载
				file.delete();
				filePath = null;
			} finally {
				if (fileOut != null) {
					try {
						fileOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return filePath;
	}

	// 在sd卡里创建File
	public static File createSDFile(String strurl, String name) {
		File file = new File(strurl, name);
		try {
			if (file.createNewFile()) {
				Log.v("file->", "true");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

}
