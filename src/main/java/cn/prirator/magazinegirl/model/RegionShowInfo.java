/*
 * Mutable holder for one region's display settings: identity, content and resource type, an int
 * layout box and resource size, float anchor and alpha, and page background. It also holds play
 * settings kept as strings, gallery and activity types, an interval and a resource list. Every
 * member is a plain getter or setter with no checks or conversion, so the code that fills an
 * instance decides ranges and units. Unset fields keep Java defaults: null for objects, 0 for ints
 * and the long, and 0.0f for floats.
 */
package cn.prirator.magazinegirl.model;

import java.util.ArrayList;
import java.util.List;

import cn.prirator.magazinegirl.model.ConstEnum.ActivityType;
import cn.prirator.magazinegirl.model.ConstEnum.GalleryPlayType;
import cn.prirator.magazinegirl.model.ConstEnum.ResourceType;

public class RegionShowInfo {

	private String regionID;
	private String content;
	private ResourceType resType;
	/**
	 * Typed as the concrete ArrayList, so setOpActions accepts only an ArrayList and not any other
	 * List.
	 */
	private ArrayList<OperateActionList> opActions;
	/**
	 * Kept apart from width and height, and nothing here derives one pair from the other, so each
	 * pair must be set on its own.
	 */
	private int resWidth;
	private int resHeight;
	private int width;
	private int height;
	/**
	 * No bounds are checked, so negative or oversized positions are stored as given.
	 */
	private int x;
	private int y;
	private int pageBgColor;
	private String pageBgImage;
	private String rotateType;
	private float anchor_x;
	private float anchor_y;
	private int display_mode;
	private float alpha;
	private int isDiaplay;// 标志着是否需要显示
	/**
	 * active, loop, autoPlay and playType hold raw text rather than booleans or enums, so callers
	 * compare the strings themselves, and null means never set.
	 */
	private String active;
	private String loop;
	private String autoPlay;
	private String playType;
	/**
	 * Nothing keeps this enum in step with the playType string, so setting one leaves the other
	 * unchanged.
	 */
	private GalleryPlayType galleryPlayType;
	private ActivityType activityType;
	/**
	 * Stays 0 until setInterval is called.
	 */
	private long interval;
	private List<String> resList;

	public GalleryPlayType getGalleryPlayType() {
		return galleryPlayType;
	}

	public void setGalleryPlayType(GalleryPlayType galleryPlayType) {
		this.galleryPlayType = galleryPlayType;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getLoop() {
		return loop;
	}

	public void setLoop(String loop) {
		this.loop = loop;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's edits change this object's state.
	 */
	public List<String> getResList() {
		return resList;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list show through here.
	 */
	public void setResList(List<String> resList) {
		this.resList = resList;
	}

	public int getResWidth() {
		return resWidth;
	}

	public void setResWidth(int resWidth) {
		this.resWidth = resWidth;
	}

	public int getResHeight() {
		return resHeight;
	}

	public void setResHeight(int resHeight) {
		this.resHeight = resHeight;
	}

	public String getRegionID() {
		return regionID;
	}

	public void setRegionID(String regionID) {
		this.regionID = regionID;
	}

	public int getIsDiaplay() {
		return isDiaplay;
	}

	public void setIsDiaplay(int isDiaplay) {
		this.isDiaplay = isDiaplay;
	}

	public ArrayList<OperateActionList> getOpActions() {
		return opActions;
	}

	public void setOpActions(ArrayList<OperateActionList> opActions) {
		this.opActions = opActions;
	}

	public ResourceType getResType() {
		return resType;
	}

	public void setResType(ResourceType resType) {
		this.resType = resType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getRotateType() {
		return rotateType;
	}

	public void setRotateType(String rotateType) {
		this.rotateType = rotateType;
	}

	public float getAnchor_x() {
		return anchor_x;
	}

	public void setAnchor_x(float anchor_x) {
		this.anchor_x = anchor_x;
	}

	public float getAnchor_y() {
		return anchor_y;
	}

	public void setAnchor_y(float anchor_y) {
		this.anchor_y = anchor_y;
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * The value is stored as given, without clamping to any range.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public int getDisplay_mode() {
		return display_mode;
	}

	public void setDisplay_mode(int display_mode) {
		this.display_mode = display_mode;
	}

	public String getPageBgImage() {
		return pageBgImage;
	}

	public void setPageBgImage(String pageBgImage) {
		this.pageBgImage = pageBgImage;
	}

	public int getPageBgColor() {
		return pageBgColor;
	}

	public void setPageBgColor(int pageBgColor) {
		this.pageBgColor = pageBgColor;
	}

	public String getAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(String autoPlay) {
		this.autoPlay = autoPlay;
	}

	public String getPlayType() {
		return playType;
	}

	public void setPlayType(String playType) {
		this.playType = playType;
	}

}
