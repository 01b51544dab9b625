/*
 * One section of an H5 magazine as MagazineDAOImpl reads it from or writes it to the section
 * table. It holds the section's identity, title, thumbnail, URL and local address. It also holds
 * the sizes of its archive and unpacked folder, and its download progress.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

/**
 * H5杂志的一个章节（section），对应 t_section 表的一行
 */
public class MagazineSession implements Serializable {

	/**
	 * Fixed, so serialized sections stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -8169679154612862023L;

	/**
	 * Together with the magazine id it identifies a row: MagazineDAOImpl looks rows up by both and
	 * orders a magazine's sections by it.
	 */
	private int sectionId;
	/**
	 * 0 未下载完成, 1 下载完成
	 */
	private int downLoadState;
	/**
	 * 已下载的压缩包字节数
	 */
	private long downLoadBytes;
	/**
	 * 压缩包字节数
	 */
	private long sectionBytes;
	/**
	 * 解压后文件夹的字节数
	 */
	private long foldSize;
	private String sectionAddress;
	private String sectionTitle;
	private String sectionUrl;
	private String sectionThumb;
	/**
	 * An int, while the byte counts are longs; MagazineDAOImpl stores and reads it alongside
	 * sectionBytes.
	 */
	private int sectionSize;
	/**
	 * Defaults to SMALL_SCREEN; MagazineDAOImpl replaces it with the stored device type when
	 * reading rows.
	 */
	private Magazine.DeviceType deviceType = Magazine.DeviceType.SMALL_SCREEN;

	public MagazineSession() {
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getDownLoadState() {
		return downLoadState;
	}

	/**
	 * In the table, this state changes only through updateMagazineSectionDownStates; adding a
	 * section that is already stored keeps its saved state and bytes.
	 */
	public void setDownLoadState(int downLoadState) {
		this.downLoadState = downLoadState;
	}

	public long getDownLoadBytes() {
		return downLoadBytes;
	}

	public void setDownLoadBytes(long downLoadBytes) {
		this.downLoadBytes = downLoadBytes;
	}

	public long getSectionBytes() {
		return sectionBytes;
	}

	public void setSectionBytes(long sectionBytes) {
		this.sectionBytes = sectionBytes;
	}

	public long getFoldSize() {
		return foldSize;
	}

	public void setFoldSize(long foldSize) {
		this.foldSize = foldSize;
	}

	public String getSectionAddress() {
		return sectionAddress;
	}

	public void setSectionAddress(String sectionAddress) {
		this.sectionAddress = sectionAddress;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getSectionUrl() {
		return sectionUrl;
	}

	public void setSectionUrl(String sectionUrl) {
		this.sectionUrl = sectionUrl;
	}

	public String getSectionThumb() {
		return sectionThumb;
	}

	public void setSectionThumb(String sectionThumb) {
		this.sectionThumb = sectionThumb;
	}

	public int getSectionSize() {
		return sectionSize;
	}

	public void setSectionSize(int sectionSize) {
		this.sectionSize = sectionSize;
	}

	public Magazine.DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Magazine.DeviceType deviceType) {
		this.deviceType = deviceType;
	}

}
