/*
 * The wallpapers of one magazine issue, identified by month, year and journal, with the list of
 * images. All values come in through the constructor, and the setters replace them.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一期杂志的壁纸集
 */
public class WallPaper implements Serializable {

	/**
	 * Fixed, so wallpaper sets serialized earlier stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 2139750047305342056L;

	private String month;
	private String year;
	private String journal;
	private List<WallPaperImage> wallPaperImages;

	public WallPaper(String month, String year, String journal, List<WallPaperImage> wallPaperImages) {
		this.month = month;
		this.year = year;
		this.journal = journal;
		// The list is stored as passed, not copied, so the caller and this object share it.
		this.wallPaperImages = wallPaperImages;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getJournal() {
		return journal;
	}

	public void setJournal(String journal) {
		this.journal = journal;
	}

	public List<WallPaperImage> getWallPaperImages() {
		return wallPaperImages;
	}

	public void setWallPaperImages(List<WallPaperImage> wallPaperImages) {
		this.wallPaperImages = wallPaperImages;
	}

}
