/*
 * Result of a banner request: a status code, a failure message and the banner images, in a plain
 * holder.
 */
package cn.prirator.magazinegirl.model;

import java.util.List;

/**
 * 杂志Banner请求结果；status 0 为成功
 */
public class MagazineBannerResult {

	/**
	 * Defaults to 0, so a result whose status is never set reads as success.
	 */
	private int status;
	private String failInfo;
	private List<BannerImageInfo> imageList;

	public MagazineBannerResult() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFailInfo() {
		return failInfo;
	}

	public void setFailInfo(String failInfo) {
		this.failInfo = failInfo;
	}

	public List<BannerImageInfo> getImageList() {
		return imageList;
	}

	public void setImageList(List<BannerImageInfo> imageList) {
		this.imageList = imageList;
	}

}
