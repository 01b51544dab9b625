/*
 * A local file waiting to be uploaded with a cached comment: its kind and its path on the device.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

/**
 * 待上传的本地文件
 */
public class UploadFile implements Serializable {

	private static final long serialVersionUID = -5556997501507470497L;

	/**
	 * "image" 或 "voice"
	 */
	private String mType;
	/**
	 * Path on the device; nothing in this class checks that the file exists.
	 */
	private String mFilePath;

	public UploadFile() {
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

}
