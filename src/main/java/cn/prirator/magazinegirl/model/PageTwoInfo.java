/*
 * Holds the second page's background list and paired icon and content strings as public fields
 * with no accessors, so callers read and write them directly; the class is Serializable.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

/**
 * @description:PageTwo模型
 * 
 */
public class PageTwoInfo implements Serializable {

    private static final long serialVersionUID = 3428558731621655971L;

    // 多背景壁纸

    public String[] pageTwoBack;

    public String newIcon;

    public String newContent;

    public String magazineIcon;

    public String magazineContent;

    public String collectionIcon;

    public String collectionContent;

    public String wallPaperIcon;

    public String wallPaperContent;

}
