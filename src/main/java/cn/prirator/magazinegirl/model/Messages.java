/*
 * One comment as shown in a list or held for sending later: who wrote it, when, on which fragment,
 * and either text or a voice clip with its length. Comment fills each field from the JSON key of
 * the same name. Those key strings live in Comment, so renaming a field here does not change what
 * is parsed.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

/**
 * 一条评论
 */
public class Messages implements Serializable {

	/**
	 * Fixed, so comments serialized earlier, such as those held inside a CacheInfo, stay readable
	 * after compatible changes.
	 */
	private static final long serialVersionUID = -8155631509171080891L;

	private String commentId;
	private String uid;
	/**
	 * Parsed from the "cuid" key, separately from uid.
	 */
	private String cuid;
	/**
	 * 昵称
	 */
	private String name;
	private String avatar;
	/**
	 * 发布时间（秒）
	 */
	private String time;
	private String fid;
	private String partnerId;
	/**
	 * "0" 文字, "2" 语音
	 */
	private String type;
	/**
	 * Comment fills this for every entry, with "" when the key is absent.
	 */
	private String content;
	/**
	 * 语音时长（秒）
	 */
	private String audioTime;
	/**
	 * 语音地址或本地录音路径
	 */
	private String voice;

	public Messages() {
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

}
