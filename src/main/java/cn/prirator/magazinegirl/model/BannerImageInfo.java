/*
 * Holds one banner entry: its kind, the image to show, an id, a title and a value. The fields are
 * plain, with getters and setters and no checks.
 */
package cn.prirator.magazinegirl.model;

/**
 * 杂志Banner图片
 */
public class BannerImageInfo {

	/**
	 * The constant names are lowercase; Enum.valueOf matches names exactly, so any lookup by
	 * string must use this case.
	 */
	public enum BannerImageType {
		main, appStore, link, ezineClass
	}

	private BannerImageType type;
	private String imageUrl;
	private String mID;
	private String mTitle;
	private String value;

	public BannerImageInfo() {
	}

	public BannerImageType getType() {
		return type;
	}

	public void setType(BannerImageType type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
