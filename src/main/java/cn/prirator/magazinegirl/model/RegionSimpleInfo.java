/*
 * Public-field record of a region's id, display flag and path.
 */
package cn.prirator.magazinegirl.model;

public class RegionSimpleInfo {

	public String regionID;
	public int isDiaplay;
	public String regionPath;

}
