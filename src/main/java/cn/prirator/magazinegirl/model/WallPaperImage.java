/*
 * One wallpaper: an id, thumbnail and full-size image addresses, and a title. All are set once in
 * the constructor and cannot change afterwards, since there are no setters.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

/**
 * 一张壁纸：缩略图与原图地址
 */
public class WallPaperImage implements Serializable {

	/**
	 * Fixed, so instances serialized earlier stay readable after compatible changes.
	 */
	private static final long serialVersionUID = -6461845218585226842L;

	private String id;
	private String thumbImages;
	private String sourceImages;
	private String title;

	public WallPaperImage(String id, String thumbImages, String sourceImages, String title) {
		this.id = id;
		this.thumbImages = thumbImages;
		this.sourceImages = sourceImages;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getThumbImages() {
		return thumbImages;
	}

	public String getSourceImages() {
		return sourceImages;
	}

	public String getTitle() {
		return title;
	}

}
