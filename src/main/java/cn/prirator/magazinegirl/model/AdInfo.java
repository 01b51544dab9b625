/*
 * A serializable record of one ad in the recommendation area, holding an image field, an ad type
 * and an fid as plain strings. Each field is read and written through its own accessor.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

/**
 * 推荐区的广告图信息
 */
public class AdInfo implements Serializable{
	/**
	 * A constant version id, so serialized ads stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String adImages;
	private String adType;
	private String adFid;

	public String getAdImages() {
		return adImages;
	}

	public void setAdImages(String adImages) {
		this.adImages = adImages;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdFid() {
		return adFid;
	}

	public void setAdFid(String adFid) {
		this.adFid = adFid;
	}

}
