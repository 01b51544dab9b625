/*
 * Collects the app's fixed strings and numbers. These are server endpoints built from a few base
 * URLs, XML node and attribute names grouped in NodeKey and NodeElem, and JSON and request key
 * names grouped in the I-prefixed interfaces. It also holds content-type enums and storage paths
 * rooted at SDCARD_ROOT. Derived values are joined once when the class initializes: each endpoint
 * is a base URL plus a "?r=" route, and each path is SDCARD_ROOT plus a folder and File.separator.
 * CacheUtils joins CACHE, a user ID, DELIMITER and a file name to find its queues, and uses
 * COMMENT_PATH with COMMENT for local comment files.
 */
package cn.prirator.magazinegirl.util;

import android.os.Environment;

import java.io.File;

/**
 * 静态变量
 * 
 */
public final class Const {
	
	/**
	 * Same values as the constants of the same names in ConfigManager; the two copies are
	 * independent, so an edit must be made in both places to keep them equal.
	 */
	public static final int OFFSET = 15;
	public static final int SCALE = 10000;
	public static final int SLIDE_DIS = 150;
	public static final int SLIDE_DIS_MINUS = -150;
	public static final int SLIDE_SPEED = 8000;
	public static final int SLIDE_SPEED_MINUS = -8000;
	
	//接口地址
	public static String url_config = "http://ezine.magazine-api.example/index.php";
	//下载接口地址
	public static String download_url_config = "http://apiezine.magazine-api.example/index.php";
	//标签页接口地址
	public static final String h5_url_config = "http://h5api.magazine-api.example/index.php";
	/**
	 * A complete path ending in "/", independent of url_config.
	 */
	public static final String BASE_URL2 = "http://www.magazine.example/ezine/v2/";
	/**
	 * With the base above this becomes ".../index.php?r=apiv2/", a prefix that still needs a route
	 * appended after the slash.
	 */
	public static final String BASE_URL = url_config + "?r=apiv2/";
	/**
	 * 获取idf杂志列表
	 */
	public static final String GETMAGAZINELIST_URL = url_config + "?r=apizine/list";
	/**
	 *获取idf杂志列表标签页增加
	 */ 
	public static final String GETMAGA_H_ZINELIST_URL = h5_url_config + "?r=Apiemag/magList";
	
	public static final String VALIDATEIDS_URL = url_config + "?r=Apizine/validateids";
	
	/**
	 * Built on the h5 base rather than url_config, so it targets a different host from
	 * VALIDATEIDS_URL.
	 */
	public static final String NEWVALIDATEIDS_URL = h5_url_config+ "?r=apiemag/newvalidateids";
	
	public static final String GETCATEGORYMAG_URL = url_config + "?r=apizine/TypeList";
	
	/**
	 * Ends with "id=", so the magazine ID must be appended directly, with no separator.
	 */
	public static final String DOWNLOADMAGAZINE_URL = download_url_config + "?r=apizine/download&filetype=idf&id=";
	/**
	 *第二页内容增加
	 */ 
	public static final String PAGETWOURL = "FrontCoverContent";
	/**
	 * 获取前三期
	 */
	public static final String GETFIRSTTHREEZINE = url_config + "?r=apizine/firstPage2";
	
	/**
	 * 通知下载idf
	 */
	public static final String NOTIFYDOWN = url_config + "?r=apizine/DownloadCallback&mid=";
	
	/**
	 * 获取banners
	 */
	public static final String GETZINEBANNER_URL = "http://api.magazine.example/mobile/ezinebanners2?";
	
	public static final String READERFEEDBACK_URL = url_config + "?r=apizine/feedback";
	
	public static final String CHECKNEWVERSION_URL = url_config + "?r=apizine/checkapk";
	
	/**
	 * Like the other url_config endpoints, this is the base, "?r=" and a route, so changing the
	 * route here changes the request sent.
	 */
	public static final String CHECKMAGAZINEFILE_URL = url_config + "?r=apizine/checkfile";
	
	//微信登录跳转的appID
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	
	public static final String ZINERECOMMENDIDS="zinerecommendids";
	/**
	 * Element names for the magazine description, grouped as the comments show: head node,
	 * section, regions and index.xml. It is declared as an inner class, but its String fields are
	 * compile-time constants, so they are read as Const.NodeKey.TITLE without any instance.
	 */
	public final class NodeKey {
		//杂志头节点
		public static final String TITLE = "title";
		public static final String COPY_RIGHT = "copy_right";
		public static final String ISSUE_TIME = "issue_time";
		public static final String CREATE_TIME = "create_time";
		public static final String TOOL_VER = "tool_version";
		public static final String COVER = "cover";
		public static final String AUDIO = "audio" ;
		public static final String VIDEO = "video";
		public static final String DESC = "desc";
		public static final String AUTHOR = "author";
		/**
		 * SECTIONS and SECTION differ only by the plural, so a swap between them still compiles
		 * but looks up a different name.
		 */
		public static final String SECTIONS = "sections";
		public static final String SIZE = "size";
		public static final String DOC = "doc";
		public static final String EMBEDED = "embeded";
		
		//section节点
		public static final String SECTION = "section";
		public static final String THUNBNAIL = "thumbnail" ;
		public static final String CONTENT = "content";
		public static final String LOCATION = "location";
		public static final String PAGE = "page";
		
		//regions
		public static final String REGIONS = "regions";
		public static final String REGION = "region";
		public static final String KEYLIST = "keyList";
		public static final String KEY = "key";
		public static final String VALUE = "value";
		public static final String IMAGE = "image";
		
		//index.xml
		public static final String MAGAZINE = "magazine";
		public static final String PROPS = "props";
		public static final String ITEM = "item";
		public static final String INDEX = "index";
		public static final String PATH = "path";
		public static final String DOCPROPS = "docProps";
		
		
	}
	
	/**
	 * Attribute and property names grouped as body, region, animation, region-level additions and
	 * fragment page fields. String lookups are case-sensitive, so the mix of camelCase and
	 * snake_case values must be kept exactly as written.
	 */
	public final class NodeElem {
		public static final String NAME = "name";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String LOOP = "loop";
		public static final String PAGES = "pages";
		public static final String CREATETIME = "createTime";
		
		//body
		public static final String BGIMG = "bgImg";
		public static final String BGCOLOR = "bgColor";
		public static final String INCLUDE = "include";
		
		//region
		public static final String ACTIVITYTYPE = "activeType";
		public static final String ONTAP = "onTap";
		public static final String ONLONGPRESS = "onLongPress";
		public static final String ONSLIDE = "onSlide";
		public static final String ONZOOMIN = "onZoomIn";
		public static final String ONZOOMOUT = "onZoomOut";
		public static final String SRC = "src";
		public static final String COLOR = "color";
		public static final String STYPE = "style";
		public static final String FONT = "font";
		public static final String ALPHA = "alpha";
		public static final String ROTATE = "rotate";
		public static final String TRANSITION = "transition";
		public static final String DELAY = "delay";
		public static final String PAGE_TYPE = "page_type";
		public static final String ONLOAD = "onload";
		public static final String DISPLAY = "display";
		//Animation
		public static final String DURATION = "duration";
		public static final String EASE = "ease";
		
		/**
		 * 新增区域级别
		 */
		public static final String TEXT = "text";
		public static final String URL = "url";
		public static final String VERSION = "version";
		public static final String SCHEME = "scheme";
		public static final String ONDOUBLETAP = "onDoubleTap";
		public static final String X_S = "x_s";
		public static final String Y_S = "y_s";
		/**
		 * The constant names WIDTH_SRC and HEIGHT_SRC hold "width_s" and "height_s", so search by
		 * value rather than by name when tracing them.
		 */
		public static final String WIDTH_SRC = "width_s";
		public static final String HEIGHT_SRC = "height_s";
		public static final String INTERVAL = "interval";
		public static final String IMGS = "imgs";
		public static final String TEXT_ALIGN= "text_align";
		public static final String ONAPPEAR = "onAppear";
		public static final String ONDISAPPEAR = "onDisappear";

		//fragment 页碼
		public static final String DEST_X_S = "dest_x_s";
		public static final String DEST_Y_S = "dest_y_s";
		/**
		 * DEST_W_S and DEST_H_S hold "dest_width" and "dest_height", without the "_s" ending their
		 * names suggest.
		 */
		public static final String DEST_W_S = "dest_width";
		public static final String DEST_H_S = "dest_height";
		public static final String SIZE_S = "size_s";
		public static final String DISPLAY_MODE = "display_mode";
		public static final String AUTOPLAY = "autoPlay";
		public static final String ANCHOR_X = "anchor_x";
		public static final String ANCHOR_Y = "anchor_y";
		public static final String ONSLIDELEFT = "onSlideLeft";
		public static final String ONSLIDERIGHT = "onSlideRight";
		public static final String ONSLIDEUP = "onSlideUp";
		public static final String ONSLIDEDOWN= "onSlideDown";
		public static final String SEQUENCE = "sequence";
		public static final String ACTIVE ="active";
		public static final String PLAYTYPE = "playType";
	}
	
	/**
	 * Interface fields are implicitly public static final, so these are constants reached as
	 * Const.IValueName.TITLE. Some names differ from their values: for example, ID is "magId" and
	 * BYTE is "bytes".
	 */
	public interface IValueName {
		
		public static final String TITLE = "title";
		public static final String URL = "url";
		public static final String ID = "magId";
		public static final String FLAG = "flag";
		public static final String BESTVERSION = "bestVersion";
		public static final String DESC = "desc";
		public static final String DESCRIPTION = "description";
		public static final String SIZE = "size";
		public static final String BYTE = "bytes";
		public static final String DEVICETYPE = "deviceType";
		public static final String FAILINFO = "failInfo";
		public static final String STATUS = "status";
		public static final String IDFSIZE = "idfsize";
		public static final String VERNAME = "verName";
		public static final String VERCODE = "verCode";
		public static final String MAGAZINETYPE = "magType";
		public static final String TOTAL = "total";
		public static final String COUNT = "count";
		public static final String COVER = "cover";
		public static final String RELEASEDATE = "releaseDate";
		public static final String IDF_BYTE = "idfbytes";
		public static final String SECTIONSIZE = "sectionSize";
		public static final String SECTIONBYTES = "sectionBytes";
		public static final String SECTIONREALBYTES = "sectionRealBytes";
		public static final String SECTIONURL = "sectionUrl";
		public static final String SECTIONADDRESS = "sectionAddress";
		public static final String SECTIONTITLE = "sectionTitle";
		public static final String SECTIONID = "sectionId";
		public static final String SECTIONTHUMB = "sectionThumb";
		public static final String ISH5 = "isH5";
		public static final String JOURNAL = "journal";
		
	}
	
	/**
	 * Key names for list-valued entries, reached as Const.IArrayName.IDS and so on.
	 */
	public interface IArrayName {
		
		public static final String IDS = "ids";
		public static final String INVALIDATED = "inValidated";
		public static final String VALIDATED = "validated";	
		public static final String LIST= "list";
		public static final String MAGAZINELIST = "magazineList";
		
	}
	
	/**
	 * Key names for the top-level parts of a response object; STATUS repeats the value of
	 * IValueName.STATUS.
	 */
	public interface IObjectName {
		
		public static final String CODE = "code";
		public static final String MESSAGE = "message";
		public static final String STATUS = "status";
		public static final String DATA = "data";	
		public static final String REQUEST = "request";
	}
	
	public interface IParameterName {
		
		/**
		 * METHOD is "r", the same query parameter that every endpoint above carries as "?r=...".
		 */
		public static final String METHOD = "r";
		public static final String BATCH = "batch";
		public static final String CODE = "code";
		public static final String MAGAZINETYPE = "magazineType";
		public static final String STARTTIME = "startTime";
		public static final String LASTTIME = "lastTime";
		public static final String DEVICETYPE = "deviceType";
		public static final String STARTINDEX = "startIndex";
		public static final String NUM = "num";
		public static final String EXPECTEDMAGAZINECOUNT = "expectedMagazineCount";
		public static final String IDS = "ids";
		public static final String CONTENT = "content";
		public static final String ID = "id";
		public static final String CHECKLENGTH = "checkLength";
		/**
		 * The constant DPI sends the key "ppi".
		 */
		public static final String DPI = "ppi";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String APPTYPE = "appType";
		public static final String MAGCOUNT = "magCount";
		public static final String MAGTYPE = "magType";
		public static final String RELEASEDATEBEFORE = "releaseDateBefore";
		public static final String TYPELIST = "typeList";
		public static final String MAGAZINEID = "magazineID";
		public static final String MD5VALUE = "md5Value";
		
	}

	/**
	 * ZINERECIDS is "zinerecids", a different string from the top-level ZINERECOMMENDIDS,
	 * "zinerecommendids".
	 */
	public interface IKey{
		public static final String BUNDLE = "bundle";
		public static final String MAGAZINETYPE = "magazineType";
		public static final String DEVICETYPE = "deviceType";
		public static final String ZINERECIDS = "zinerecids";
		public static final String ISNEEDREQUEST = "isNeedRequest";
	}

	/**
	 * 按类型获取专辑列表
	 */
	public static final String SEARCH_COLLECTIONS_BY_TYPE = "collectionList";
	/**
	 * 资讯主菜单——资讯女郎
	 */
	public enum collectionType{ all, fashionDress, interview, culture, city};
	/**
	 * 返回女郎类型
	 */
	public enum collectionGirlType{ all, cosmetology, fashionDress, gossip, interview };

	/**
	 * 按类型获取资讯列表
	 */
	public static final String SEARCH_FRAGMENTS_BY_TYPE = "informationList";
	/**
	 * 资讯主菜单——内容
	 */
	public enum informationType{ all, fashionDress, sports,  design, technology, anecdote};
	/**
	 * 返回女郎类型
	 */
	public enum informationGirlType{ all, gossip, fashionDress,sports, cosmetology, design,  home };
	/**
	 * 获取专辑中的资讯
	 */
	public static final String SEARCH_FRAGMENTS_BY_ID = "getFragmentInCollection";
	/**
	 * 按ID获取内容
	 */
	public static final String GET_CONTENT_BY_ID = "getInfoByID";

	/**
	 * 获取壁纸文
	 */
	public static final String GET_WALLPAPERS = "getWallpaperList";

	/**
	 * Evaluated once at class load from the external storage directory, and every folder path
	 * below is built on it, so they all share this root. On Android, where File.separator is "/",
	 * CACHE becomes SDCARD_ROOT + "/cache/".
	 */
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory()
			+ File.separator + "YOHO" + File.separator + "YohoZineGirlHD";

	/**
	 * SEPARATOR is a fixed "/", while the storage paths use File.separator. DOC_FOLDER and
	 * DOCPROPS_FOLDER carry their own trailing slash, but the FOLDER_ names have none, so callers
	 * add one when joining them.
	 */
	public static final String SEPARATOR = "/";
	public static final String DOC_FOLDER = "doc/";
	public static final String DOCPROPS_FOLDER = "docProps/";
	public static final String FOLDER_PAGERS = "pages";
	public static final String FOLDER_RESOURCES = "resources";
	public static final String FOLDER_ACTIONS = "actions";
	public static final String FOLDER_MEDIA = "media";
	public static final String FOLDER_REGIONS = "regions";
	
	/**
	 * Joins the parts of cache file names in CacheUtils, as in "42" + DELIMITER +
	 * "zineLikeCache.bin", which gives "42_zineLikeCache.bin".
	 */
	public static final String DELIMITER = "_";
	public static final String INDEX_XML = "index.xml";
	public static final String SECTION_XML = "section.xml";
	public static final String AT = "@";
	
	/**
	 * Path of a file named ".nomedia" in the root folder; Android's media scanner skips a folder
	 * that holds a file with this name.
	 */
	public static final String NOMEDIA = SDCARD_ROOT + File.separator + ".nomedia";
	public static final String SOURCE = SDCARD_ROOT + File.separator + "source" + File.separator;
	public static final String ZINE = SDCARD_ROOT + File.separator + "zine" + File.separator;
	public static final String WALLPAPER_DOWNLOAD = SDCARD_ROOT + File.separator + "wallpaper" + File.separator;
	/**
	 * CACHE ends with a separator, so callers append a bare file name; ZINEFRISTPAGEINFO is built
	 * that way.
	 */
	public static final String CACHE = SDCARD_ROOT + File.separator + "cache" + File.separator;
	public static final String ZINEFRISTPAGEINFO = CACHE + "fristPageInfo.bin";
	public static final String ZINE_AUDIO_RECORD_PATH = SDCARD_ROOT + File.separator +"record/"+ File.separator;
	public static final String ZINE_FRAGMENTCONTENT = SDCARD_ROOT + File.separator + "fragmentContent" + File.separator;
	public static final String ZINE_COLLECTIONS_PATH = SDCARD_ROOT + File.separator + "collections" + File.separator;
	public static final String ZINE_FRAGMENT_PATH = SDCARD_ROOT + File.separator + "fragments" + File.separator;
	public static final String ZINE_FRAGMENT_SHARE = SDCARD_ROOT + File.separator + "share" + File.separator;
	/**
	 * COMMENT_PATH + user ID + DELIMITER + fragment ID + COMMENT forms each local comment file,
	 * for example "42_7_comment.bin"; COMMENT already starts with "_".
	 */
	public static final String COMMENT_PATH = SDCARD_ROOT + File.separator + "Messages" + File.separator;
	public static final String COMMENT = "_comment.bin";
	
	public static final String BANNER = SDCARD_ROOT + File.separator + "banner" + File.separator;
	public static final Float ZINE_VER = 1.0f;
	
	/**
	 * Route strings with no host and no "?r=", so none of them is a full URL on its own; a base
	 * must be joined in front.
	 */
	public static final String GET_COMMENT_COUNT="comment/getCommentCount";
	public static final String YOHOCNLOGIN="passport/login";
	public static final String SINAWEIBOLOGIN="passport/associateSinaWeiboLogin";
	public static final String TENCENTWEIBOLOGIN="passport/associateTentcentWeiboLogin";
	public static final String SHOWCOMMENTS="comment/showComments";
	public static final String PUBLICCOMMENTS="comment/publishComment";
	public static final String DELETECOMMENTS="comment/deleteComment";
	/**
	 * LIKE is a bare "like" with no folder prefix, unlike the comment/, passport/ and setting/
	 * routes around it.
	 */
	public static final String LIKE="like";
	public static final String ATTENTION_OFFICIAL_ACCOUNT = "setting/attentionOfficialAccount";
	public static final String AD_BANNER = "getAdBanner";
}
