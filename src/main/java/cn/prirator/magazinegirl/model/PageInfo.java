/*
 * Describes one page on top of the fields inherited from SectionBaseInfo: its type and name,
 * width, height and background colour as ints, action references for load, appear and disappear as
 * strings, two separate region lists and the page's OperateActionList entries. It only stores
 * values; each getter returns what its setter stored, and the empty constructor leaves all of them
 * null or 0.
 */
package cn.prirator.magazinegirl.model;

import java.util.ArrayList;

/**
 * page
 * 
 */
public class PageInfo extends SectionBaseInfo {

    public PageInfo() {
    }

    /**
     * 
     * page类型
     */
    private String mPageType;

    /**
     * 在这个Page上展现的Region
     */
    private ArrayList<RegionShowInfo> regionsToShow;

    /**
     * Page上的操作事件
     */
    private ArrayList<OperateActionList> actionsForPage;

    /**
     * Page名字
     */
    private String name;

    /**
     * Page出现时触发的操作
     */
    private String onAppear;

    /**
     * Page消失时触发的操作
     */
    private String onDisAppear;

    /**
     * 背景色
     */
    private int bgColor;

    /**
     * Page宽度
     */
    private int pageWidth;

    /**
     * Page高度
     */
    private int pageHeight;

    /**
     * Page加载时的操作ID
     */
    private String pageOnLoadActionID;

    /**
     * Regions列表
     */
    private ArrayList<RegionSimpleInfo> regions;

    /**
     * Backed by the field mPageType; the accessor and field names differ.
     */
    public String getPageType() {
        return mPageType;
    }

    public void setPageType(String pageType) {
        this.mPageType = pageType;
    }

    public ArrayList<OperateActionList> getActionsForPage() {
        return actionsForPage;
    }

    public void setActionsForPage(ArrayList<OperateActionList> actionsForPage) {
        this.actionsForPage = actionsForPage;
    }

    public ArrayList<RegionShowInfo> getRegionsToShow() {
        return regionsToShow;
    }

    public void setRegionsToShow(ArrayList<RegionShowInfo> regionsToShow) {
        this.regionsToShow = regionsToShow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnAppear() {
        return onAppear;
    }

    public void setOnAppear(String onAppear) {
        this.onAppear = onAppear;
    }

    public String getOnDisAppear() {
        return onDisAppear;
    }

    public void setOnDisAppear(String onDisAppear) {
        this.onDisAppear = onDisAppear;
    }

    /**
     * An int colour whose encoding is not fixed here; 0 until set.
     */
    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Width and height are ints with no unit defined in this class.
     */
    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    /**
     * Stored as a plain string; nothing here links it to an entry in actionsForPage or to onAppear
     * and onDisAppear.
     */
    public String getPageOnLoadActionID() {
        return pageOnLoadActionID;
    }

    public void setPageOnLoadActionID(String pageOnLoadActionID) {
        this.pageOnLoadActionID = pageOnLoadActionID;
    }

    /**
     * Kept apart from regionsToShow; setting one list does not affect the other.
     */
    public ArrayList<RegionSimpleInfo> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<RegionSimpleInfo> regions) {
        this.regions = regions;
    }

}
