/*
 * Holds one collection for display: its ID, name, fragment and comment counts, liked flag, cover
 * URLs and sizes, publishing User, time and descriptions. It is Serializable, its fields are
 * filled only through setters, and equality and hashing rest on the collection ID alone.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;
import java.util.List;

public class Collection implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = -7050883597591198252L;

	/**
	 * 集合ID
	 */
	private String mCollectionId;
	/**
	 * 集合名称
	 */
	private String mCollectionName;
	/**
	 * 集合对应的日志数
	 */
	private String mFragmentCount;
	/**
	 * 用户是否喜欢
	 */
	private String liked;

	/**
	 * 集合的评论数
	 */
	private String CommentCount;

	/**
	 * Only the exact string "1" counts as liked; null or any other value, such as "true", reads as
	 * not liked.
	 */
	public boolean isLiked() {
		return "1".equals(liked);
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public String getLiked() {
		return liked;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}

	/**
	 * 集合图片的url
	 */
	private List<String> mCollectionCoverList;
	/**
	 * 集合图片尺寸
	 */
	private List<String> mCollectionCoverSizes;

	/**
	 * 集合发布的用户
	 */
	private User mCollectionPublish;

	public String getmCollectionId() {
		return mCollectionId;
	}

	public void setmCollectionId(String mCollectionId) {
		this.mCollectionId = mCollectionId;
	}

	public String getmCollectionName() {
		return mCollectionName;
	}

	public void setmCollectionName(String mCollectionName) {
		this.mCollectionName = mCollectionName;
	}

	public String getmFragmentCount() {
		return mFragmentCount;
	}

	public void setmFragmentCount(String mFragmentCount) {
		this.mFragmentCount = mFragmentCount;
	}

	public List<String> getmCollectionCoverList() {
		return mCollectionCoverList;
	}

	public void setmCollectionCoverList(List<String> mCollectionCoverList) {
		this.mCollectionCoverList = mCollectionCoverList;
	}

	public List<String> getmCollectionCoverSizes() {
		return mCollectionCoverSizes;
	}

	public void setmCollectionCoverSizes(List<String> mCollectionCoverSizes) {
		this.mCollectionCoverSizes = mCollectionCoverSizes;
	}

	public User getmCollectionPublish() {
		return mCollectionPublish;
	}

	public void setmCollectionPublish(User mCollectionPublish) {
		this.mCollectionPublish = mCollectionPublish;
	}

	public int getAdded() {
		return added;
	}

	public void setAdded(int added) {
		this.added = added;
	}

	/**
	 * 是否加入新品
	 */
	private int added;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * 集合的创建时间
	 */
	private String time;
	/**
	 * 集合的描述
	 */
	private String content;
	/**
	 * 集合的完整描述
	 */
	private String fullcontent;
	/**
	 * 集合缩略图
	 */
	private String thumb;

	/**
	 * Uses only mCollectionId, matching equals, so objects with the same ID hash alike in
	 * hash-based collections even when other fields differ.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mCollectionId == null) ? 0 : mCollectionId.hashCode());
		return result;
	}

	/**
	 * Two collections are equal when they are the same class and their IDs are equal or both null;
	 * names, counts and covers are ignored, so an updated copy equals an older one with the same
	 * ID.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Collection other = (Collection) obj;
		if (mCollectionId == null) {
			if (other.mCollectionId != null)
				return false;
		} else if (!mCollectionId.equals(other.mCollectionId))
			return false;
		return true;
	}

}
