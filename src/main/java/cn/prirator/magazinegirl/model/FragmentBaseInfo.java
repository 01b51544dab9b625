/*
 * List item for a fragment or collection. It holds the id, text, image and voice addresses,
 * counts, author fields and the like flag, all as strings. equals and hashCode use fid only, so
 * two items with the same fid are equal whatever their other fields. A HashSet, contains or
 * List.remove therefore treats them as one. The class is Serializable so whole lists can be
 * cached.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

/**
 * 碎片（或集合）列表项。Identity is fid alone, so lists from different sources dedupe by it.
 */
public class FragmentBaseInfo implements Serializable {

	/**
	 * Cached lists outlive builds; changing this value makes them unreadable.
	 */
	private static final long serialVersionUID = 5464795815968508883L;

	/**
	 * The sole identity field. Changing it on an item already held in a HashSet leaves the item in
	 * the wrong bucket, where lookups no longer find it.
	 */
	private String fid;
	private String title;
	private String content;
	private String fullcontent;
	private String photo;
	private String thumb;
	private String thumbforpad;
	/**
	 * 发布时间（秒）
	 */
	private String publishTime;
	private String typeName;
	private String partnerId;
	/**
	 * Counts are kept as strings and must be parsed before any arithmetic.
	 */
	private String commentCount;
	private String fUrl;
	/**
	 * "1" 喜欢, "0" 不喜欢
	 */
	private String liked;
	private String size;
	private String voice;
	private String voiceDuration;
	private String avatar;
	private String likeCount;
	private String nickname;
	private String uid;

	public FragmentBaseInfo() {
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFullcontent() {
		return fullcontent;
	}

	public void setFullcontent(String fullcontent) {
		this.fullcontent = fullcontent;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumbforpad() {
		return thumbforpad;
	}

	public void setThumbforpad(String thumbforpad) {
		this.thumbforpad = thumbforpad;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getfUrl() {
		return fUrl;
	}

	public void setfUrl(String fUrl) {
		this.fUrl = fUrl;
	}

	/**
	 * Only the exact string "1" counts as liked.
	 */
	public boolean isLiked() {
		// The literal comes first, so a null liked gives false instead of throwing.
		return "1".equals(liked);
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public int hashCode() {
		// Example: fid "42" hashes to 31 plus "42".hashCode(). A null fid hashes to 31, which
		// matches equals, where two null fids are equal.
		return 31 + ((fid == null) ? 0 : fid.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a
		// FragmentBaseInfo even with the same fid.
		if (obj == null || getClass() != obj.getClass())
			return false;
		FragmentBaseInfo other = (FragmentBaseInfo) obj;
		// Null-safe comparison: a null fid equals only another null fid.
		return fid == null ? other.fid == null : fid.equals(other.fid);
	}

}
