/*
 * Reads an idf magazine package. A 12-byte header and a table of 32-byte entries locate each entry
 * by md5, and entry 0 is the index.xml that maps logical paths to md5s. The constructor resets the
 * shared ZineStaticVariable state and loads the table, the magazine properties and the section
 * list ordered by location. Sections and pages are parsed on first request and cached in static
 * maps. readEntry, and everything built on it, reads from the package opened last.
 * parseTheVideoAndMusic separately checks every entry at install and extracts audio and video
 * files, whose names getFileFullPath rebuilds.
 */
package cn.prirator.magazinegirl.util;

import android.graphics.Color;

import cn.prirator.magazinegirl.model.ActionInfo;
import cn.prirator.magazinegirl.model.ConstEnum.ActionType;
import cn.prirator.magazinegirl.model.ConstEnum.ActivityType;
import cn.prirator.magazinegirl.model.ConstEnum.EaseType;
import cn.prirator.magazinegirl.model.ConstEnum.GalleryPlayType;
import cn.prirator.magazinegirl.model.ConstEnum.LinkType;
import cn.prirator.magazinegirl.model.ConstEnum.OperateType;
import cn.prirator.magazinegirl.model.ConstEnum.ResourceType;
import cn.prirator.magazinegirl.model.ConstEnum.TransitionType;
import cn.prirator.magazinegirl.model.IndexInfo;
import cn.prirator.magazinegirl.model.OperateActionList;
import cn.prirator.magazinegirl.model.PageInfo;
import cn.prirator.magazinegirl.model.RegionShowInfo;
import cn.prirator.magazinegirl.model.RegionSimpleInfo;
import cn.prirator.magazinegirl.model.SectionBaseInfo;
import cn.prirator.magazinegirl.model.SectionInfo;
import cn.prirator.magazinegirl.model.ZineBaseInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * idf杂志包解析。包格式(大端)："IDF\0" | float 格式版本 | int 条目数N | N×(md5[16], long 起始, int 长度, int 类型) | 条目数据。
 * 条目0为index.xml，其余条目用md5或index.xml中的逻辑路径引用。
 */
public class IDFParse {
	/**
	 * Four-byte signature at offset 0. A float version and an int entry count follow it, making
	 * the header 12 bytes long.
	 */
	private static final byte[] MAGIC = { 'I', 'D', 'F', 0 };
	/** 条目类型: 0 xml, 1 图片, 2 音频, 3 视频, 4 其他 */
	public static final int TYPE_AUDIO = 2;
	/**
	 * Only entries of type 2 and 3 are extracted as files at install.
	 */
	public static final int TYPE_VIDEO = 3;
	public static final String AUDIO_SUFFIX = ".mp3";
	public static final String VIDEO_SUFFIX = ".mp4";
	/** Const中没有的节点/属性名 */
	private static final String TYPE = "type";
	/**
	 * Tag name of each action element inside an actions document.
	 */
	private static final String ACTION = "action";
	private static final String IDS = "ids";
	/** 与ResourceType、OperateType、ActionType、LinkType的顺序一一对应 */
	private static final String[] RES_TYPES = { "", "text", "html5", "video", "image", "audio", "gsf", "isr", "gallery" };
	/**
	 * Position i maps to OperateType.values()[i]. Each of these attributes holds the reference of
	 * the actions document for that gesture.
	 */
	private static final String[] OP_ATTRS = { Const.NodeElem.ONTAP, Const.NodeElem.ONDOUBLETAP, Const.NodeElem.ONLONGPRESS,
			Const.NodeElem.ONSLIDE, Const.NodeElem.ONSLIDERIGHT, Const.NodeElem.ONSLIDELEFT, Const.NodeElem.ONSLIDEUP,
			Const.NodeElem.ONSLIDEDOWN, Const.NodeElem.ONZOOMIN, Const.NodeElem.ONZOOMOUT };
	/**
	 * Matched by index, so "move" at position 2 becomes ActionType.values()[2].
	 */
	private static final String[] ACTION_TYPES = { "show", "hide", "move", "link", "play" };
	/**
	 * Matched after https has been folded into http; "tel" at index 5 becomes
	 * LinkType.values()[5].
	 */
	private static final String[] LINK_SCHEMES = { "zine", "http", "lhttp", "sms", "mailto", "tel", "app" };

	/** 当前包: 逻辑路径 -> md5 */
	private static HashMap<String, String> mPathMap = new HashMap<String, String>();

	public IDFParse(String idfFilePath) {
		// Set first because readEntry opens this path for every entry read during load.
		ZineStaticVariable.mIDFFilePath = idfFilePath;
		// Folder where install extracted the audio and video; getFileFullPath builds media paths
		// from it.
		ZineStaticVariable.mCurZineResFolder = Const.ZINE + getZineId(idfFilePath) + Const.SEPARATOR;
		ZineStaticVariable.mSectionInfoMap = new HashMap<String, SectionInfo>();
		ZineStaticVariable.mPageInfoMap = new HashMap<String, PageInfo>();
		ZineStaticVariable.mSectionsBaseInfo = new ArrayList<SectionBaseInfo>();
		ZineStaticVariable.mSectionCount = 0;
		// Clearing the path map and the caches means references from a previously opened package
		// no longer resolve.
		mPathMap.clear();
		// A broken package is only logged. The section count then stays 0, so the reader shows no
		// sections.
		try {
			load(idfFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void load(String idfFilePath) throws IOException {
		ArrayList<IndexInfo> table;
		RandomAccessFile raf = new RandomAccessFile(idfFilePath, "r");
		try {
			// The whole table is read while the file is open; readEntry later opens the file again
			// for each entry it reads.
			table = readTable(raf);
		} finally {
			raf.close();
		}
		// mIndexMap must be set before the first readXml, because readEntry returns null without
		// it.
		ZineStaticVariable.mIndexMap = new HashMap<String, IndexInfo>();
		for (IndexInfo info : table) {
			ZineStaticVariable.mIndexMap.put(info.getmMD5(), info);
		}
		// Entry 0 is always taken as index.xml; readTable guarantees at least one entry.
		ZineStaticVariable.mIndexFileInfo = table.get(0);

		// index.xml: docProps/doc 的md5 以及 逻辑路径->md5
		Element index = readXml(ZineStaticVariable.mIndexFileInfo.getmMD5()).getDocumentElement();
		NodeList items = index.getElementsByTagName(Const.NodeKey.ITEM);
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			// Fills the path map before any XML is read by logical path, so later references
			// resolve through toMd5.
			mPathMap.put(item.getAttribute(Const.NodeKey.PATH), item.getAttribute(Const.NodeKey.INDEX));
		}
		// A missing props, docProps or doc element makes this throw, and the constructor catches
		// and logs it.
		Element props = (Element) index.getElementsByTagName(Const.NodeKey.PROPS).item(0);
		Element docProps = (Element) props.getElementsByTagName(Const.NodeKey.DOCPROPS).item(0);
		Element doc = (Element) props.getElementsByTagName(Const.NodeKey.DOC).item(0);
		ZineStaticVariable.mDocPropsXmlMD5 = docProps.getAttribute(Const.NodeKey.INDEX);
		ZineStaticVariable.mDocXmlMD5 = doc.getAttribute(Const.NodeKey.INDEX);

		ZineBaseInfo zine = new ZineBaseInfo();
		zine.setDocPropsXmlFile(docProps.getAttribute(Const.NodeKey.PATH));
		zine.setDocXmlFile(doc.getAttribute(Const.NodeKey.PATH));
		Element p = readXml(ZineStaticVariable.mDocPropsXmlMD5).getDocumentElement();
		zine.setTitle(text(p, Const.NodeKey.TITLE));
		zine.setCopyRight(text(p, Const.NodeKey.COPY_RIGHT));
		zine.setIssueTime(text(p, Const.NodeKey.ISSUE_TIME));
		zine.setCreateTime(text(p, Const.NodeKey.CREATE_TIME));
		zine.setToolVer(text(p, Const.NodeKey.TOOL_VER));
		zine.setCoverPath(text(p, Const.NodeKey.COVER));
		zine.setThumbnailPath(text(p, Const.NodeKey.THUNBNAIL));
		zine.setZineDesc(text(p, Const.NodeKey.DESC));
		zine.setAuthor(text(p, Const.NodeKey.AUTHOR));
		zine.setZineSize(text(p, Const.NodeKey.SIZE));
		ZineStaticVariable.mZineInfo = zine;

		// doc: section表，按location排序
		NodeList list = readXml(ZineStaticVariable.mDocXmlMD5).getDocumentElement()
				.getElementsByTagName(Const.NodeKey.SECTION);
		ArrayList<Element> sections = new ArrayList<Element>();
		for (int i = 0; i < list.getLength(); i++) {
			sections.add((Element) list.item(i));
		}
		Collections.sort(sections, new Comparator<Element>() {
			@Override
			public int compare(Element a, Element b) {
				// Missing or non-numeric locations sort as 0. Collections.sort is stable, so
				// sections with equal locations keep their document order.
				return toInt(attr(a, Const.NodeKey.LOCATION), 0) - toInt(attr(b, Const.NodeKey.LOCATION), 0);
			}
		});
		for (Element e : sections) {
			SectionBaseInfo base = new SectionBaseInfo();
			base.setContentPath(text(e, Const.NodeKey.CONTENT));
			base.setThumbnailFile(text(e, Const.NodeKey.THUNBNAIL));
			base.setSectionDesc(text(e, Const.NodeKey.DESC));
			ZineStaticVariable.mSectionsBaseInfo.add(base);
		}
		// Only the count and base info are kept here; the section documents themselves are read
		// lazily.
		ZineStaticVariable.mSectionCount = sections.size();
	}

	public int getSectionCount() {
		return ZineStaticVariable.mSectionCount;
	}

	public int getPageCount(int sectionIndex) {
		SectionInfo info = getSectionInfo(sectionIndex);
		// Zero both for an index out of range and for a section whose document could not be read.
		return info == null ? 0 : info.getmPages().size();
	}

	public SectionInfo getSectionInfo(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= ZineStaticVariable.mSectionCount) {
			return null;
		}
		// Cached under the decimal index, for example "3", until the next package resets the map.
		String key = String.valueOf(sectionIndex);
		SectionInfo info = ZineStaticVariable.mSectionInfoMap.get(key);
		if (info != null) {
			return info;
		}
		SectionBaseInfo base = ZineStaticVariable.mSectionsBaseInfo.get(sectionIndex);
		info = new SectionInfo();
		info.setContentPath(base.getContentPath());
		info.setThumbnailFile(base.getThumbnailFile());
		info.setSectionDesc(base.getSectionDesc());
		ArrayList<String> pages = new ArrayList<String>();
		// A missing content document still caches a section, with an empty page list.
		Document doc = readXml(base.getContentPath());
		if (doc != null) {
			Element e = doc.getDocumentElement();
			info.setmCreateTime(attr(e, Const.NodeElem.CREATETIME));
			info.setmVersion(attr(e, Const.NodeElem.VERSION));
			info.setmWidth(toInt(attr(e, Const.NodeElem.WIDTH), 0));
			info.setmHeight(toInt(attr(e, Const.NodeElem.HEIGHT), 0));
			info.setPageType(attr(e, Const.NodeElem.PAGE_TYPE));
			NodeList list = e.getElementsByTagName(Const.NodeKey.PAGE);
			for (int i = 0; i < list.getLength(); i++) {
				// Pages are kept as the references in their location attributes, in document
				// order.
				pages.add(((Element) list.item(i)).getAttribute(Const.NodeKey.LOCATION));
			}
		}
		info.setmPages(pages);
		ZineStaticVariable.mSectionInfoMap.put(key, info);
		return info;
	}

	public PageInfo getPage(int sectionIndex, int pageIndex) {
		SectionInfo section = getSectionInfo(sectionIndex);
		// Returns null for any index the SectionInfo cannot back, which buildPage turns into an
		// empty layout.
		if (section == null || pageIndex < 0 || pageIndex >= section.getmPages().size()) {
			return null;
		}
		// A key such as "2" + DELIMITER + "5", unique per section and page within this package.
		String key = sectionIndex + Const.DELIMITER + pageIndex;
		PageInfo page = ZineStaticVariable.mPageInfoMap.get(key);
		if (page != null) {
			return page;
		}
		page = new PageInfo();
		page.setContentPath(section.getmPages().get(pageIndex));
		// The section's width, height and type are only defaults; the page document's own
		// attributes override them below.
		page.setPageWidth(section.getmWidth());
		page.setPageHeight(section.getmHeight());
		page.setPageType(section.getPageType());
		page.setBgColor(Color.WHITE);
		ArrayList<RegionSimpleInfo> regions = new ArrayList<RegionSimpleInfo>();
		ArrayList<RegionShowInfo> regionsToShow = new ArrayList<RegionShowInfo>();
		Document doc = readXml(page.getContentPath());
		if (doc != null) {
			Element e = doc.getDocumentElement();
			page.setName(attr(e, Const.NodeElem.NAME));
			// toInt falls back to the section value when the page attribute is absent or not a
			// number.
			page.setPageWidth(toInt(attr(e, Const.NodeElem.WIDTH), page.getPageWidth()));
			page.setPageHeight(toInt(attr(e, Const.NodeElem.HEIGHT), page.getPageHeight()));
			if (attr(e, Const.NodeElem.PAGE_TYPE) != null) {
				page.setPageType(attr(e, Const.NodeElem.PAGE_TYPE));
			}
			try {
				page.setBgColor(Color.parseColor(attr(e, Const.NodeElem.BGCOLOR)));
			} catch (Exception ex) {
				// 无或无效的bgColor: 白色
			}
			// PageInfo没有背景图字段，背景图放在继承来的thumbnail字段
			page.setThumbnailFile(attr(e, Const.NodeElem.BGIMG));
			page.setPageOnLoadActionID(attr(e, Const.NodeElem.ONLOAD));
			page.setOnAppear(attr(e, Const.NodeElem.ONAPPEAR));
			page.setOnDisAppear(attr(e, Const.NodeElem.ONDISAPPEAR));
			NodeList list = e.getElementsByTagName(Const.NodeKey.REGION);
			for (int i = 0; i < list.getLength(); i++) {
				Element r = (Element) list.item(i);
				RegionSimpleInfo simple = new RegionSimpleInfo();
				simple.regionID = attr(r, Const.NodeElem.NAME);
				// A region with no display attribute is visible (1); its own document can still
				// override this in parseRegion.
				simple.isDiaplay = toInt(attr(r, Const.NodeElem.DISPLAY), 1);
				simple.regionPath = attr(r, Const.NodeElem.SRC);
				regions.add(simple);
				// Each region document is parsed together with its page, so opening a page reads
				// all of its region and action entries.
				RegionShowInfo show = parseRegion(simple);
				show.setPageBgColor(page.getBgColor());
				show.setPageBgImage(page.getThumbnailFile());
				regionsToShow.add(show);
			}
		}
		page.setRegions(regions);
		page.setRegionsToShow(regionsToShow);
		ZineStaticVariable.mPageInfoMap.put(key, page);
		return page;
	}

	private static RegionShowInfo parseRegion(RegionSimpleInfo simple) {
		RegionShowInfo r = new RegionShowInfo();
		// Until the region document gives a name, the ID comes from the name in the page, then
		// from the path; a missing path yields the text "null".
		r.setRegionID(simple.regionID != null ? simple.regionID : String.valueOf(simple.regionPath));
		r.setIsDiaplay(simple.isDiaplay);
		r.setAlpha(1f);
		r.setResType(ResourceType.RESOURCETYPE_NULL);
		ArrayList<String> resList = new ArrayList<String>();
		r.setResList(resList);
		ArrayList<OperateActionList> opActions = new ArrayList<OperateActionList>();
		r.setOpActions(opActions);
		// An unreadable region document still yields a region of type index 0, with empty lists
		// and the page's display value.
		Document doc = readXml(simple.regionPath);
		if (doc == null) {
			return r;
		}
		Element e = doc.getDocumentElement();
		if (attr(e, Const.NodeElem.NAME) != null) {
			r.setRegionID(attr(e, Const.NodeElem.NAME));
		}
		// String.valueOf turns a missing type into "null", which is not in the list; the resulting
		// -1 is clamped to 0, the empty entry. "gsf" gives index 6.
		int type = Arrays.asList(RES_TYPES).indexOf(String.valueOf(attr(e, TYPE)));
		r.setResType(ResourceType.values()[Math.max(type, 0)]);
		// Content comes from src, else text, else url, so one field serves images, text, HTML and
		// media.
		String content = attr(e, Const.NodeElem.SRC);
		if (content == null) {
			content = attr(e, Const.NodeElem.TEXT);
		}
		if (content == null) {
			content = attr(e, Const.NodeElem.URL);
		}
		r.setContent(content);
		r.setX(toInt(attr(e, Const.NodeElem.X_S), 0));
		r.setY(toInt(attr(e, Const.NodeElem.Y_S), 0));
		r.setWidth(toInt(attr(e, Const.NodeElem.WIDTH), 0));
		r.setHeight(toInt(attr(e, Const.NodeElem.HEIGHT), 0));
		// The source size defaults to the region's display size.
		r.setResWidth(toInt(attr(e, Const.NodeElem.WIDTH_SRC), r.getWidth()));
		r.setResHeight(toInt(attr(e, Const.NodeElem.HEIGHT_SRC), r.getHeight()));
		r.setAlpha(toFloat(attr(e, Const.NodeElem.ALPHA), 1f));
		r.setRotateType(attr(e, Const.NodeElem.ROTATE));
		r.setAnchor_x(toFloat(attr(e, Const.NodeElem.ANCHOR_X), 0f));
		r.setAnchor_y(toFloat(attr(e, Const.NodeElem.ANCHOR_Y), 0f));
		r.setDisplay_mode(toInt(attr(e, Const.NodeElem.DISPLAY_MODE), 0));
		// The region document's display attribute wins, with the page's value used as the default.
		r.setIsDiaplay(toInt(attr(e, Const.NodeElem.DISPLAY), simple.isDiaplay));
		r.setInterval(toInt(attr(e, Const.NodeElem.INTERVAL), 0));
		if (r.getResType() == ResourceType.RESOURCETYPE_GSF && r.getInterval() <= 0) {
			r.setInterval(100); // ZineGSFView用作Timer周期，必须>0
		}
		r.setAutoPlay(attr(e, Const.NodeElem.AUTOPLAY));
		r.setLoop(attr(e, Const.NodeElem.LOOP));
		r.setActive(attr(e, Const.NodeElem.ACTIVE));
		r.setPlayType(attr(e, Const.NodeElem.PLAYTYPE));
		// Any other play type leaves the gallery type unset.
		if ("SlideInOut".equals(r.getPlayType())) {
			r.setGalleryPlayType(GalleryPlayType.GALLERYTYPE_SlideInOut);
		} else if ("3DWallInOut".equals(r.getPlayType())) {
			r.setGalleryPlayType(GalleryPlayType.GALLERYTYPE_3DWallInOut);
		}
		if ("wipe".equals(attr(e, Const.NodeElem.ACTIVITYTYPE))) {
			r.setActivityType(ActivityType.ACTIVITYTYPE_WIPE);
		}
		// Image child elements come before the comma list in imgs. The order matters because the
		// reader uses the first image as the wipe foreground and as the flag image.
		NodeList images = e.getElementsByTagName(Const.NodeKey.IMAGE);
		for (int i = 0; i < images.getLength(); i++) {
			resList.add(images.item(i).getTextContent().trim());
		}
		resList.addAll(split(attr(e, Const.NodeElem.IMGS)));
		// An absent gesture attribute gives a null reference, which readXml turns into no action
		// list.
		for (int i = 0; i < OP_ATTRS.length; i++) {
			addActions(opActions, attr(e, OP_ATTRS[i]), OperateType.values()[i]);
		}
		return r;
	}

	/** 读取一个actions文档(ref)，加入ops */
	private static void addActions(ArrayList<OperateActionList> ops, String ref, OperateType opType) {
		// A missing or unreadable actions document adds nothing.
		Document doc = readXml(ref);
		if (doc == null) {
			return;
		}
		Element e = doc.getDocumentElement();
		OperateActionList list = new OperateActionList();
		// Without a name, the list is identified by the reference it was read from.
		list.setActionID(attr(e, Const.NodeElem.NAME) != null ? attr(e, Const.NodeElem.NAME) : ref);
		list.setOpType(opType);
		ArrayList<ActionInfo> infos = new ArrayList<ActionInfo>();
		NodeList nodes = e.getElementsByTagName(ACTION);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element a = (Element) nodes.item(i);
			ActionInfo info = new ActionInfo();
			// An unknown action type leaves the type unset, so doAction runs none of its branches
			// for it.
			int type = Arrays.asList(ACTION_TYPES).indexOf(String.valueOf(attr(a, TYPE)));
			if (type >= 0) {
				info.setActionType(ActionType.values()[type]);
			}
			// Numbers go through toInt, so "250.9" becomes 250.
			info.setSequence(toInt(attr(a, Const.NodeElem.SEQUENCE), 0));
			info.setDelay(toInt(attr(a, Const.NodeElem.DELAY), 0));
			info.setDuration(toInt(attr(a, Const.NodeElem.DURATION), 0));
			info.setEaseType(EaseType.valueOf(toInt(attr(a, Const.NodeElem.EASE), 0)));
			info.setTransType(TransitionType.valueOf(toInt(attr(a, Const.NodeElem.TRANSITION), 0)));
			info.setDest_x(toInt(attr(a, Const.NodeElem.DEST_X_S), 0));
			info.setDest_y(toInt(attr(a, Const.NodeElem.DEST_Y_S), 0));
			info.setDest_w(toInt(attr(a, Const.NodeElem.DEST_W_S), 0));
			info.setDest_h(toInt(attr(a, Const.NodeElem.DEST_H_S), 0));
			String url = attr(a, Const.NodeElem.URL);
			info.setUrl(url);
			String scheme = attr(a, Const.NodeElem.SCHEME);
			if (scheme == null && url != null && url.indexOf(':') > 0) {
				scheme = url.substring(0, url.indexOf(':'));
			}
			if ("https".equalsIgnoreCase(scheme)) {
				scheme = "http";
			}
			// A null scheme becomes "null" and matches nothing, leaving the link type null, which
			// doLink ignores.
			int link = Arrays.asList(LINK_SCHEMES).indexOf(String.valueOf(scheme).toLowerCase());
			if (link >= 0) {
				info.setLinkType(LinkType.values()[link]);
			}
			// Comma-separated IDs of the regions the action targets; an empty list when the
			// attribute is absent.
			info.setIDs(split(attr(a, IDS)));
			infos.add(info);
		}
		list.setActionInfoes(infos);
		ops.add(list);
	}

	/**
	 * 取当前打开的包中一个条目的内容；ref为md5或逻辑路径，不存在返回null
	 */
	public static byte[] readEntry(String ref) {
		// Nothing can be read before a package has been loaded.
		if (ref == null || ZineStaticVariable.mIndexMap == null || ZineStaticVariable.mIDFFilePath == null) {
			return null;
		}
		// A logical path is first mapped to its md5; anything not in the path map is looked up as
		// an md5 unchanged.
		IndexInfo info = ZineStaticVariable.mIndexMap.get(toMd5(ref));
		if (info == null) {
			return null;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(ZineStaticVariable.mIDFFilePath, "r");
			// The whole entry is read into memory as one array of the length given in the table.
			byte[] data = new byte[info.getmLength()];
			raf.seek(info.getmStartPos());
			raf.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			close(raf);
		}
	}

	/** 包格式版本；目录或非idf文件返回0 */
	public static float getFormatVer(String filePath) {
		RandomAccessFile raf = null;
		try {
			File file = new File(filePath);
			// 12 bytes is the smallest size that holds the magic, the version and the entry count.
			if (!file.isFile() || file.length() < 12) {
				return 0f;
			}
			raf = new RandomAccessFile(file, "r");
			byte[] magic = new byte[MAGIC.length];
			raf.readFully(magic);
			// Only the magic is checked here; a file with the wrong signature also reports version
			// 0.
			return Arrays.equals(magic, MAGIC) ? raf.readFloat() : 0f;
		} catch (Exception e) {
			return 0f;
		} finally {
			close(raf);
		}
	}

	/**
	 * 安装：校验每个条目的md5，建立Const.ZINE+id目录，把音频/视频条目释放到该目录(md5+后缀)。0成功，其他为错误。
	 */
	public static int parseTheVideoAndMusic(String idfFilePath) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(idfFilePath, "r");
			ArrayList<IndexInfo> table = readTable(raf);
			// Uses the same folder name as mCurZineResFolder in the constructor, so
			// getFileFullPath finds the extracted files.
			File folder = new File(Const.ZINE + getZineId(idfFilePath));
			// mkdirs returns false when the folder already exists, so code 2 is returned only when
			// the path still is not a directory.
			if (!folder.mkdirs() && !folder.isDirectory()) {
				return 2;
			}
			byte[] buf = new byte[8192];
			for (IndexInfo info : table) {
				int type = info.getmType();
				OutputStream out = null;
				// Only audio and video entries get an output file; other entries are read just to
				// check their md5.
				if (type == TYPE_AUDIO || type == TYPE_VIDEO) {
					out = new FileOutputStream(new File(folder, info.getmMD5()
							+ (type == TYPE_AUDIO ? AUDIO_SUFFIX : VIDEO_SUFFIX)));
				}
				MessageDigest md = MessageDigest.getInstance("MD5");
				raf.seek(info.getmStartPos());
				try {
					// Reads in chunks of at most 8192 bytes. A short read simply loops again,
					// while an early end of file throws and ends in code 1.
					for (int left = info.getmLength(); left > 0;) {
						int n = raf.read(buf, 0, Math.min(left, buf.length));
						if (n < 0) {
							throw new EOFException();
						}
						md.update(buf, 0, n);
						if (out != null) {
							out.write(buf, 0, n);
						}
						left -= n;
					}
				} finally {
					if (out != null) {
						out.close();
					}
				}
				// The first entry with a mismatching md5 stops the install with code 3; files
				// already extracted stay on disk.
				if (!toHex(md.digest()).equals(info.getmMD5())) {
					return 3;
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Code 1 covers any I/O or table error, including a bad header found by readTable.
			return 1;
		} finally {
			close(raf);
		}
	}

	/** 音频/视频引用释放后的完整路径 */
	public static String getFileFullPath(String path, String suffix) {
		if (path == null || ZineStaticVariable.mCurZineResFolder == null) {
			return null;
		}
		// Rebuilds the install file name from the folder, the md5 of the reference (or the
		// reference itself) and the suffix, for example folder + md5 + ".mp4".
		return ZineStaticVariable.mCurZineResFolder + toMd5(path) + suffix;
	}

	private static ArrayList<IndexInfo> readTable(RandomAccessFile raf) throws IOException {
		byte[] magic = new byte[MAGIC.length];
		raf.readFully(magic);
		if (!Arrays.equals(magic, MAGIC)) {
			throw new IOException("not an idf file");
		}
		// The version is skipped here; getFormatVer reads it separately.
		raf.readFloat();
		int count = raf.readInt();
		// 12 header bytes plus 32 per entry must fit in the file; for 3 entries that is 108 bytes.
		// Long arithmetic keeps a huge count from overflowing.
		if (count <= 0 || 12L + 32L * count > raf.length()) {
			throw new IOException("bad entry count " + count);
		}
		// Each entry is 16 md5 bytes, an 8-byte start, a 4-byte length and a 4-byte type.
		byte[] table = new byte[32 * count];
		raf.readFully(table);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(table));
		ArrayList<IndexInfo> list = new ArrayList<IndexInfo>(count);
		byte[] md5 = new byte[16];
		for (int i = 0; i < count; i++) {
			in.readFully(md5);
			IndexInfo info = new IndexInfo();
			// Stored as lowercase hex so it matches the keys in index.xml and the digest check at
			// install.
			info.setmMD5(toHex(md5));
			info.setmStartPos(in.readLong());
			info.setmLength(in.readInt());
			info.setmType(in.readInt());
			// Every entry must lie inside the file, so readEntry can seek to it and read it
			// without running past the end.
			if (info.getmStartPos() < 0 || info.getmLength() < 0
					|| info.getmStartPos() + info.getmLength() > raf.length()) {
				throw new IOException("bad entry " + i);
			}
			list.add(info);
		}
		return list;
	}

	private static Document readXml(String ref) {
		byte[] data = readEntry(ref);
		if (data == null) {
			return null;
		}
		try {
			// Entries are decoded as UTF-8. An unreadable entry gives null, which callers treat as
			// absent content.
			return XMLUtil.getXmlToDoc(new String(data, "UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	private static String toMd5(String ref) {
		String md5 = mPathMap.get(ref);
		return md5 != null ? md5 : ref;
	}

	private static String getZineId(String idfFilePath) {
		String name = new File(idfFilePath).getName();
		// Strips ConfigManager.ZINE_SUFFIX when present, so the id is the file name without that
		// suffix.
		return name.endsWith(ConfigManager.ZINE_SUFFIX)
				? name.substring(0, name.length() - ConfigManager.ZINE_SUFFIX.length()) : name;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two digits per byte, high nibble first. The mask undoes sign extension, so byte 0xAB
			// (-85) becomes "ab".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static String attr(Element e, String name) {
		// DOM getAttribute returns "" for a missing attribute, so this returns null instead,
		// letting callers tell absent from empty.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static String text(Element e, String name) {
		Node n = e.getElementsByTagName(name).item(0);
		// Takes the first descendant with that tag at any depth, or null when there is none.
		return n == null ? null : n.getTextContent().trim();
	}

	private static ArrayList<String> split(String s) {
		ArrayList<String> list = new ArrayList<String>();
		if (s != null) {
			for (String item : s.split(",")) {
				// Blank items are dropped, so " a, ,b" gives ["a", "b"].
				if (item.trim().length() > 0) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	private static int toInt(String s, int def) {
		try {
			// Parsed as a float and truncated toward zero, so "12.7" gives 12 and "-3.9" gives -3.
			// Null or non-numeric text gives def.
			return s == null ? def : (int) Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static float toFloat(String s, float def) {
		try {
			return s == null ? def : Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Close errors are ignored, so cleanup never replaces the method's result.
	 */
	private static void close(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
			}
		}
	}
}
