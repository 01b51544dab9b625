/*
 * Holds the data sent with a download notification: the magazine and section ids, byte counts, an
 * error text, a progress value, and flags for H5 content and unzipping. It has no logic; each
 * accessor reads or writes one field. DownloadManager fills only the magazine id before it posts
 * the object as a Handler message, so every other field keeps its default of null, zero or false.
 */
package cn.prirator.magazinegirl.download;

import java.io.Serializable;

/**
 * 下载通知信息 
 */
public class DownLoadInfo implements Serializable {
	/**
	 * The fixed id keeps earlier serialized instances readable as long as the field layout is
	 * compatible.
	 */
	private static final long serialVersionUID = 6011672429069307146L;
	private String sectionId;// 节ID
	private String magazineId;// 刊ID
	private long totalBytes;// 刊大小
	private String mErrorInfo;// 错误提示
	private long h5DownLoadByte;// 已下载文件夹的大小
	private long foldSize;// 文件夹大小
	private boolean isH5 = false;// 是否是h5杂志
	private boolean isUnzip = false;
	private int mProgress;// 下载进度

	public long getH5DownLoadByte() {
		return h5DownLoadByte;
	}

	public void setH5DownLoadByte(long h5DownLoadByte) {
		this.h5DownLoadByte = h5DownLoadByte;
	}

	public long getFoldSize() {
		return foldSize;
	}

	public void setFoldSize(long foldSize) {
		this.foldSize = foldSize;
	}

	public boolean isH5() {
		return isH5;
	}

	public void setH5(boolean isH5) {
		this.isH5 = isH5;
	}

	public boolean isUnzip() {
		return isUnzip;
	}

	public void setUnzip(boolean isUnzip) {
		this.isUnzip = isUnzip;
	}

	public String getmErrorInfo() {
		return mErrorInfo;
	}

	public void setmErrorInfo(String mErrorInfo) {
		this.mErrorInfo = mErrorInfo;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public String getMagazineId() {
		return magazineId;
	}

	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}

	public int getmProgress() {
		return mProgress;
	}

	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

}
