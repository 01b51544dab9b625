/*
 * Holds the state of the magazine currently open as static fields shared across the app: index and
 * file paths, section and page info maps, checksums, the current position and the furthest point
 * reached. Other code fills these while loading. clearCurInfo resets them, and can first log a
 * finish-reading event with the progress values. The furthest-point fields only grow through their
 * setters until they are cleared.
 */
package cn.prirator.magazinegirl.util;

import android.content.Context;

import cn.prirator.magazinegirl.model.IndexInfo;
import cn.prirator.magazinegirl.model.PageInfo;
import cn.prirator.magazinegirl.model.SectionBaseInfo;
import cn.prirator.magazinegirl.model.SectionInfo;
import cn.prirator.magazinegirl.model.ZineBaseInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * 当前Magazine的一些信息。
 */
public final class ZineStaticVariable {
	public static final String MAGAZINE_MRAK = "zinebookmark";
	public static final String MAGAZINE_FINISH = "finish";

	/** idf.index文件 */
	public static Map<String, IndexInfo> mIndexMap = null;
	public static IndexInfo mIndexFileInfo = null;

	/** idf文件 */
	public static String mIDFFilePath = null;
	/** 当前杂志资源路径 */
	public static String mCurZineResFolder = null;
	/**
	 * 当前杂志根路径
	 */
	public static String mCurZineRootPath = "";
	/** 当前杂志各部分xml,doc的路径 */
	public static String mCurZineSectionPath = ZineStaticVariable.mCurZineRootPath
			+ "doc/";
	/**
	 * 当前杂志的section信息列表，在Index文件读取完后可以并可以马上读完 注意这里只存放了sectionbaseinfo信息，如果详细可以再从调用mSectionInfoMap
	 */
	public static ArrayList<SectionBaseInfo> mSectionsBaseInfo = null;
	/**
	 * 当前杂志docProps(DocPropsXml)部分的xml文件的md5
	 **/
	public static String mDocPropsXmlMD5 = null;
	/** 当前杂志doc部分的xml文件的md5 **/
	public static String mDocXmlMD5 = null;
	/**
	 * 当前杂志的信息
	 **/
	public static ZineBaseInfo mZineInfo = null;

	/** 当前zinebook所带的section信息 ,当前杂志各section的信息，key是sectionIndex，value是该section的SectionInfo */
	public static Map<String, SectionInfo> mSectionInfoMap = null;
	/** 当前杂志各page的信息 ，key是sectionIndex_pageIndex，value是该page的PageInfo */
	public static Map<String, PageInfo> mPageInfoMap = null;
	/**
	 * 当前杂志正在读的section下标，非书签页为索引，当前为书签页下标。
	 * 
	 * 注意：该下标不是section表中的下标，而是和当前示出的页一一对应。(包括进入该section的索引root编的那个page,每个只占一个，也就是说mSectionInfoMap的size和mSectionIndex没有一一对应关系)
	 */
	public static int mCurSectionIndex = 0;
	/** 当前zinebook 根据section表排序后的section数量 */
	public static int mSectionCount = 0;
	public static String mMagazineID = "";
	/** 分享字串 */
	public static String mShareString = null;
	/****** 当前最大页记录，用于判断是否读完*****/
	private static int mMaxSectionIndex = 0;
	private static int mMaxPageInSection = 0;

	public static int getmMaxSectionIndex() {
		return mMaxSectionIndex;
	}

	/**
	 * Ignores values smaller than the stored one, so the maximum never decreases: with 5 stored,
	 * passing 3 keeps 5.
	 */
	public static void setMaxSectionIndex(int maxSectionIndex) {
		if (maxSectionIndex >= mMaxSectionIndex) {
			mMaxSectionIndex = maxSectionIndex;
		}
	}

	public static int getMaxPageInSection() {
		return mMaxPageInSection;
	}

	/**
	 * Updates only when the given section is at least the stored maximum section and the page is
	 * at least the stored maximum page. The page maximum is not reset when a later section is
	 * reached, so page 2 of a new section is ignored after page 9 of an earlier one.
	 */
	public static void setMaxPageInSection(int maxSectionIndex,
			int maxPageInSection) {
		if (maxSectionIndex >= mMaxSectionIndex
				&& maxPageInSection >= mMaxPageInSection) {
			ZineStaticVariable.mMaxPageInSection = maxPageInSection;
		}
	}

	public void setCurInfo() {

	}

	/**
	 * 清除当前各个静态变量的内容
	 */
	public static void clearCurInfo(final Context content, int itemid) {
		// Delegates with isendRead true, so this form always logs and resets the finish flag.
		clearCurInfo(content, true, itemid);
	}

	/**
	 * 清除当前各个静态变量的内容
	 */
	public static void clearCurInfo(final Context content, boolean isendRead,
			int itemid) {
		// 结束阅读时记录停止阅读日志并重置完成标记
		if (isendRead) {
			// The progress values are captured for the log before the fields below are reset, so
			// this block must run first.
			String[] s = new String[] { ZineStaticVariable.mMagazineID,
					ZineStaticVariable.mCurSectionIndex + "",
					itemid + "", ZineStaticVariable.mMaxSectionIndex + "",
					ZineStaticVariable.mMaxPageInSection + "" };
			SystemLogUtils.writeLog(content, SystemLogUtils.EventName.FINISH_READING, s);

			// Stores 0 under the magazine ID in the finish preferences.
			PublicFunction.saveIntDataBySharedPreferences(content,
					MAGAZINE_FINISH, ZineStaticVariable.mMagazineID, 0);
		}

		ZineStaticVariable.mIDFFilePath = null;
		ZineStaticVariable.mCurZineResFolder = null;

		ZineStaticVariable.mIndexFileInfo = null;
		// mMagazineID becomes null here, not the "" it starts with.
		ZineStaticVariable.mMagazineID = null;
		ZineStaticVariable.mCurSectionIndex = 0;
		ZineStaticVariable.mSectionCount = 0;
		ZineStaticVariable.mShareString = null;

		ZineStaticVariable.mMaxSectionIndex = 0;
		ZineStaticVariable.mMaxPageInSection = 0;
		ZineStaticVariable.mCurZineRootPath = "";
		ZineStaticVariable.mDocPropsXmlMD5 = null;
		ZineStaticVariable.mDocXmlMD5 = null;
		ZineStaticVariable.mZineInfo = null;
		// Each collection is emptied before its reference is dropped, so any other holder of the
		// same instance also sees it empty.
		if (ZineStaticVariable.mSectionsBaseInfo != null) {
			ZineStaticVariable.mSectionsBaseInfo.clear();
			ZineStaticVariable.mSectionsBaseInfo = null;
		}

		if (ZineStaticVariable.mSectionInfoMap != null) {
			ZineStaticVariable.mSectionInfoMap.clear();
			ZineStaticVariable.mSectionInfoMap = null;
		}
		if (ZineStaticVariable.mPageInfoMap != null) {
			ZineStaticVariable.mPageInfoMap.clear();
			ZineStaticVariable.mPageInfoMap = null;
		}
		if (ZineStaticVariable.mIndexMap != null) {
			ZineStaticVariable.mIndexMap.clear();
			ZineStaticVariable.mIndexMap = null;
		}
	}
}
