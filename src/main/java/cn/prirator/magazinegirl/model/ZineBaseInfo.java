package cn.prirator.magazinegirl.model;

public class ZineBaseInfo {

	/**
	 * These ten fields start with a capital letter, and their setters assign without this., which
	 * works because each lower-case parameter name does not shadow its field.
	 */
	private String Title;
	private String CoverPath;
	private String ThumbnailPath;
	private String ZineSize;
	private String Author;
	private String ToolVer;
	private String CopyRight;
	private String ZineDesc;
	private String IssueTime;
	private String CreateTime;

	/**
	 * Kept apart from the descriptive fields, and nothing here opens or reads these files.
	 */
	private String docPropsXmlFile;
	private String docXmlFile;

	public String getDocPropsXmlFile() {
		return docPropsXmlFile;
	}

	public void setDocPropsXmlFile(String docPropsXmlFile) {
		this.docPropsXmlFile = docPropsXmlFile;
	}

	public String getDocXmlFile() {
		return docXmlFile;
	}

	public void setDocXmlFile(String docXmlFile) {
		this.docXmlFile = docXmlFile;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getCoverPath() {
		return CoverPath;
	}

	public void setCoverPath(String coverPath) {
		CoverPath = coverPath;
	}

	public String getThumbnailPath() {
		return ThumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		ThumbnailPath = thumbnailPath;
	}

	public String getZineSize() {
		return ZineSize;
	}

	/**
	 * Size is kept as text, so any unit or format the caller supplies is stored unchanged.
	 */
	public void setZineSize(String zineSize) {
		ZineSize = zineSize;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public String getToolVer() {
		return ToolVer;
	}

	public void setToolVer(String toolVer) {
		ToolVer = toolVer;
	}

	public String getCopyRight() {
		return CopyRight;
	}

	public void setCopyRight(String copyRight) {
		CopyRight = copyRight;
	}

	public String getZineDesc() {
		return ZineDesc;
	}

	public void setZineDesc(String zineDesc) {
		ZineDesc = zineDesc;
	}

	public String getIssueTime() {
		return IssueTime;
	}

	public void setIssueTime(String issueTime) {
		IssueTime = issueTime;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

}
