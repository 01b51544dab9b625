/*
 * Holds a section's content path, thumbnail file and description as strings. The accessors drop
 * the fields' m prefix, and each field stays null until its setter runs.
 */
package cn.prirator.magazinegirl.model;

public class SectionBaseInfo {

	private String mContentPath;
	private String mThumbnailFile;
	private String mSectionDesc;

	public String getContentPath() {
		return mContentPath;
	}

	public void setContentPath(String mContentPath) {
		this.mContentPath = mContentPath;
	}

	public String getThumbnailFile() {
		return mThumbnailFile;
	}

	public void setThumbnailFile(String mThumbnailFile) {
		this.mThumbnailFile = mThumbnailFile;
	}

	public String getSectionDesc() {
		return mSectionDesc;
	}

	public void setSectionDesc(String mSectionDesc) {
		this.mSectionDesc = mSectionDesc;
	}
}
