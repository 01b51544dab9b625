/*
 * Adds creation time, version, an int width and height, a page type, an index map and an ordered
 * page list to the base section data. Most accessors keep the m prefix in their names; the page
 * type and index map accessors do not.
 */
package cn.prirator.magazinegirl.model;

import java.util.ArrayList;
import java.util.HashMap;

public class SectionInfo extends SectionBaseInfo {

	private String mCreateTime;
	private String mVersion;
	private int mWidth;
	private int mHeight;
	private String mPageType;
	private HashMap<String, String> indexMap;
	private ArrayList<String> mPages;

	public String getmCreateTime() {
		return mCreateTime;
	}

	public void setmCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public String getmVersion() {
		return mVersion;
	}

	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public int getmWidth() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	/**
	 * Returns the stored map, not a copy, so a caller's edits reach this object.
	 */
	public HashMap<String, String> getIndexMap() {
		return indexMap;
	}

	public void setIndexMap(HashMap<String, String> indexMap) {
		this.indexMap = indexMap;
	}

	public String getPageType() {
		return mPageType;
	}

	public void setPageType(String mPageType) {
		this.mPageType = mPageType;
	}

	/**
	 * Returns the stored list by reference; it is null until setmPages runs.
	 */
	public ArrayList<String> getmPages() {
		return mPages;
	}

	public void setmPages(ArrayList<String> mPages) {
		this.mPages = mPages;
	}
}
