/*
 * One request held while offline: either a like (ID, type, isLike) or a comment (messages plus
 * files to upload). It is a plain Serializable holder with no checks.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;
import java.util.List;

/**
 * 离线时缓存的请求：喜欢（ID、type、isLike）或评论（messages、uploadFiles）
 */
public class CacheInfo implements Serializable {

	/**
	 * Fixed, so instances serialized earlier stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -5968649194636225096L;

	private String ID;
	/**
	 * "collection" 或 "fragment"
	 */
	private String type;
	/**
	 * Defaults to false until setIsLike is called.
	 */
	private boolean isLike;
	private Messages messages;
	/**
	 * Files to send with a cached comment; null until set.
	 */
	private List<UploadFile> uploadFiles;

	public CacheInfo() {
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	public Messages getMessages() {
		return messages;
	}

	public void setMessages(Messages messages) {
		this.messages = messages;
	}

	public List<UploadFile> getUploadFiles() {
		return uploadFiles;
	}

	public void setUploadFiles(List<UploadFile> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

}
