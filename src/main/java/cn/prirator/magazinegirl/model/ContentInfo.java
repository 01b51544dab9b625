/*
 * Detail of a fragment or collection: the HTML body, what to share, its id, like flag, partner id,
 * thumbnail and title. All of these are plain string fields.
 */
package cn.prirator.magazinegirl.model;

/**
 * 碎片或集合的详情（正文HTML及分享信息）
 */
public class ContentInfo {

	/**
	 * 正文HTML
	 */
	private String content;
	private String shareImage;
	private String shareContent;
	private String id;
	/**
	 * Kept as the server's string rather than a boolean; there is no getter for the raw value,
	 * only isLiked.
	 */
	private String isLike;
	private String partnerId;
	private String thumb;
	private String title;

	public ContentInfo() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareImage() {
		return shareImage;
	}

	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Only the exact string "1" counts as liked.
	 */
	public boolean isLiked() {
		// Calling equals on the literal keeps a null isLike from throwing and makes it read as not
		// liked.
		return "1".equals(isLike);
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
