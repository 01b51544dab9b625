/*
 * Acts as one shared entry point for the magazine's content data, pairing server calls with a
 * local cache of serialized lists. Each network method builds a request object and sends it
 * through the single NetWorkUtil with httpPost. It then reads the result back from that same
 * request, and most of these methods return null unless the request reports success. The local
 * methods serialize and deserialize lists with StorageUtil under paths made from a Const root plus
 * a category or user id, so a save and a later read must use the same key. The first like overload
 * ties the two together by updating the per-user liked-fragment file after a successful server
 * call.
 */
package cn.prirator.magazinegirl.controller;

import cn.prirator.magazinegirl.model.AdInfo;
import cn.prirator.magazinegirl.model.ContentInfo;
import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.model.ResultInfo;
import cn.prirator.magazinegirl.request.ADInfoRequest;
import cn.prirator.magazinegirl.request.GetCommentCount;
import cn.prirator.magazinegirl.request.GetFragmentContentUrlRequest;
import cn.prirator.magazinegirl.request.LikeRequest;
import cn.prirator.magazinegirl.request.SearchByConditionRequest;
import cn.prirator.magazinegirl.request.SearchFragmentsByTypeRequest;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.NetWorkUtil;
import cn.yohoutils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YohoFragmentManager {

	/**
	 * One NetWorkUtil serves every request made through the singleton, so all callers share it.
	 */
	private NetWorkUtil mNetWorkUtil = new NetWorkUtil();

	/**
	 * Private so that the only instance is the one the holder class creates.
	 */
	private YohoFragmentManager() {
	}

	/**
	 * Holder idiom: the JVM initializes this nested class, and so creates the instance, on the
	 * first getInstance call, and class initialization runs only once even with concurrent
	 * callers.
	 */
	private static class YOHOFragmentManagerHolder {
		static YohoFragmentManager nManager = new YohoFragmentManager();
	}

	public static YohoFragmentManager getInstance() {
		return YOHOFragmentManagerHolder.nManager;
	}

	/**
	 * 获取集合列表
	 * 
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<FragmentBaseInfo> getCollectionListFromLocal(String type) {
		// Returns null when the collections root directory is missing, before the category file is
		// looked at. Otherwise the list is read from root + type, the same path saveCollectionList
		// writes for a catid.
		List<FragmentBaseInfo> list = null;
		String rootPath = Const.ZINE_COLLECTIONS_PATH;
		String path = rootPath + type;
		File file = new File(rootPath);
		if (!file.exists()) {
			return null;
		}
		File local = new File(path);
		list = (List<FragmentBaseInfo>) StorageUtil.FileToObject(local);
		return list;
	}

	/**
	 * 获取集合列表
	 * 
	 * @param serialnumber
	 * @return
	 */
	public Object[] getCollectionList(String catid, String serialnumber,
			String start, String end) {
		// obj stays null when the request fails. On success it holds two entries, index 0 the
		// collection list and index 1 the total count, and the caller must cast each one.
		Object[] obj = null;
		SearchByConditionRequest searchByConditionRequest = new SearchByConditionRequest(
				catid, serialnumber, start, end);
		mNetWorkUtil.httpPost(searchByConditionRequest, Const.BASE_URL);
		if (searchByConditionRequest.success()) {
			obj = new Object[2];
			obj[0] = searchByConditionRequest.getCollectionList();
			obj[1] = searchByConditionRequest.getTotalNum();
		}
		return obj;
	}

	public void saveCollectionList(String catid,
			List<FragmentBaseInfo> collectionList) {
		// Writes to the same root + key path that getCollectionListFromLocal reads, so catid here
		// corresponds to type there; the StorageUtil result is dropped.
		String filepath = Const.ZINE_COLLECTIONS_PATH + catid;
		StorageUtil.SerializeToFile(collectionList, filepath);

	}

	/**
	 * 用户喜欢的collection本地数据
	 * */
	@SuppressWarnings("unchecked")
	public List<FragmentBaseInfo> getMyLikeCollectionsFromLocal(String uid) {
		// A null or empty uid returns null before any path is built, so a file named by the bare
		// prefix is never read.
		if (uid == null || uid.length() == 0) {
			return null;
		}
		List<FragmentBaseInfo> myLikeCollections = null;
		// Example: uid "42" reads ZINE_COLLECTIONS_PATH + "mylikeCollection_42", the same file
		// saveMyLikeCollections writes.
		String path = Const.ZINE_COLLECTIONS_PATH + "mylikeCollection_" + uid;
		myLikeCollections = (List<FragmentBaseInfo>) StorageUtil
				.FileToObject(path);
		return myLikeCollections;
	}

	/**
	 * 登陆后保存用户喜欢的collection
	 * 
	 * @param uid
	 * @param collections
	 * @return
	 */
	public boolean saveMyLikeCollections(String uid,
			List<FragmentBaseInfo> collections) {
		boolean isSuccess = false;
		// A null list is rejected rather than serialized, so this method never replaces the stored
		// file with null.
		if (uid == null || uid.length() == 0 || collections == null) {
			return false;
		}
		String path = Const.ZINE_COLLECTIONS_PATH + "mylikeCollection_" + uid;
		isSuccess = StorageUtil.SerializeToFile(collections, path);
		return isSuccess;
	}

	/**
	 * 增加单条数据
	 * 
	 * @param uid
	 * @param collection
	 * @return
	 */
	public boolean addMyLikeCollection(String uid, FragmentBaseInfo collection) {
		boolean isSuccess = false;
		if (uid == null || uid.length() == 0 || collection == null) {
			return false;
		}
		// Read-modify-write of the whole list: load the current file, change it in memory, write
		// all of it back. A null result from the read starts a new empty list.
		List<FragmentBaseInfo> myLikeCollections = getMyLikeCollectionsFromLocal(uid);
		if (myLikeCollections == null) {
			myLikeCollections = new ArrayList<FragmentBaseInfo>();
		}
		// contains relies on FragmentBaseInfo equality, so adding an entry that is already present
		// leaves the list unchanged but still rewrites the file.
		if (!myLikeCollections.contains(collection)) {
			myLikeCollections.add(collection);
		}
		// The boolean from the save is not used; true is returned once the rewrite has been
		// attempted.
		saveMyLikeCollections(uid, myLikeCollections);
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * 删除单条数据
	 * 
	 * @param uid
	 * @param collection
	 * @return
	 */
	public boolean delMyLikeCollection(String uid, FragmentBaseInfo collection) {
		boolean isSuccess = false;
		if (uid == null || uid.length() == 0 || collection == null) {
			return false;
		}
		List<FragmentBaseInfo> myLikeCollections = getMyLikeCollectionsFromLocal(uid);
		if (myLikeCollections == null) {
			myLikeCollections = new ArrayList<FragmentBaseInfo>();
		}
		// Removal uses the same equality as contains. When the item is absent, the unchanged list
		// is still written back, which also creates the file if none existed.
		if (myLikeCollections.contains(collection)) {
			myLikeCollections.remove(collection);
		}
		saveMyLikeCollections(uid, myLikeCollections);
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * 获取杂志内容列表
	 * 
	 * @param type
	 * @return
	 */
	public ResultInfo<FragmentBaseInfo> getFragmentListByType(String type,
			String isLike, String start, String end, String uid,
			String sessionCode) {
		ResultInfo<FragmentBaseInfo> resultInfo = null;
		// The first and fourth constructor arguments are always empty strings; only type, isLike,
		// the start/end range, uid and sessionCode come from the caller.
		SearchFragmentsByTypeRequest request = new SearchFragmentsByTypeRequest(
				"", type, isLike, "", start, end, uid, sessionCode);
		mNetWorkUtil.httpPost(request, Const.BASE_URL);
		if (request.success()) {
			resultInfo = request.getFragmentList();
		}
		return resultInfo;
	}

	public boolean saveFragmentBaseInfoes(String category,
			List<FragmentBaseInfo> fragmentInfoes) {
		boolean isSuccess = false;
		// Paired with getFragmentListFromLocal, which reads ZINE_FRAGMENT_PATH + category.
		String filepath = Const.ZINE_FRAGMENT_PATH + category;
		isSuccess = StorageUtil.SerializeToFile(fragmentInfoes, filepath);
		return isSuccess;
	}

	@SuppressWarnings("unchecked")
	public List<FragmentBaseInfo> getFragmentListFromLocal(String category) {
		List<FragmentBaseInfo> fragmentBaseInfoes = null;
		// Same pattern as getCollectionListFromLocal but rooted at ZINE_FRAGMENT_PATH: a missing
		// root directory gives null.
		String rootpath = Const.ZINE_FRAGMENT_PATH;
		String path = rootpath + category;
		File file = new File(rootpath);
		if (!file.exists()) {
			return null;
		}
		File local = new File(path);
		fragmentBaseInfoes = (List<FragmentBaseInfo>) StorageUtil
				.FileToObject(local);
		return fragmentBaseInfoes;
	}

	@SuppressWarnings("unchecked")
	public List<FragmentBaseInfo> getMyLikeFragmenssFromLocal(String uid) {
		if (uid == null || uid.length() == 0) {
			return null;
		}
		List<FragmentBaseInfo> myLikeFragments = null;
		// The liked-fragment file sits beside the category files in ZINE_FRAGMENT_PATH, keyed by
		// the mylikeFragment_ prefix plus uid.
		String path = Const.ZINE_FRAGMENT_PATH + "mylikeFragment_" + uid;
		myLikeFragments = (List<FragmentBaseInfo>) StorageUtil
				.FileToObject(path);
		return myLikeFragments;
	}

	/**
	 * 登陆后保存用户喜欢的fragment
	 * 
	 * @param uid
	 * @param fragments
	 * @return
	 */
	public boolean saveMyLikeFragments(String uid,
			List<FragmentBaseInfo> fragments) {
		boolean isSuccess = false;
		if (uid == null || uid.length() == 0 || fragments == null) {
			return false;
		}
		String path = Const.ZINE_FRAGMENT_PATH + "mylikeFragment_" + uid;
		isSuccess = StorageUtil.SerializeToFile(fragments, path);
		return isSuccess;
	}

	/**
	 * 添加单条fragment数据
	 * 
	 * @param uid
	 * @param fragment
	 * @return
	 */
	public boolean addMyLikeFragment(String uid, FragmentBaseInfo fragment) {
		boolean isSuccess = false;
		if (uid == null || uid.length() == 0 || fragment == null) {
			return false;
		}
		// Same read-modify-write as addMyLikeCollection, applied to the fragment file.
		List<FragmentBaseInfo> myLikeFragments = getMyLikeFragmenssFromLocal(uid);
		if (myLikeFragments == null) {
			myLikeFragments = new ArrayList<FragmentBaseInfo>();
		}
		if (!myLikeFragments.contains(fragment)) {
			myLikeFragments.add(fragment);
		}
		saveMyLikeFragments(uid, myLikeFragments);
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * 删除单条fragment数据
	 * 
	 * @param uid
	 * @param fragment
	 * @return
	 */
	public boolean delMyLikeFragment(String uid, FragmentBaseInfo fragment) {
		boolean isSuccess = false;
		if (uid == null || uid.length() == 0 || fragment == null) {
			return false;
		}
		List<FragmentBaseInfo> myLikeFragments = getMyLikeFragmenssFromLocal(uid);
		if (myLikeFragments == null) {
			myLikeFragments = new ArrayList<FragmentBaseInfo>();
		}
		if (myLikeFragments.contains(fragment)) {
			myLikeFragments.remove(fragment);
		}
		saveMyLikeFragments(uid, myLikeFragments);
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * 获取单条杂志内容
	 * 
	 * @param fid
	 * @return
	 */
	public ContentInfo getContentInfo(String fid) {
		ContentInfo info = null;
		GetFragmentContentUrlRequest request = new GetFragmentContentUrlRequest(
				fid);
		mNetWorkUtil.httpPost(request, Const.BASE_URL);
		// info is returned as null when the request does not report success.
		boolean isVaild = request.success();
		if (isVaild) {
			info = request.getContent();
		}
		return info;
	}

	/**
	 * 内容喜欢
	 * 
	 * @param catid
	 * @param fragmentInfo
	 * @param islike
	 * @return
	 */
	public ResultInfo<String> like(String catid, FragmentBaseInfo fragmentInfo,
			boolean islike) {
		ResultInfo<String> resultInfo = null;
		// fragmentInfo must be non-null, because its fid is read before the request is sent.
		LikeRequest likeRequest = new LikeRequest(catid, fragmentInfo.getFid(),
				islike);
		mNetWorkUtil.httpPost(likeRequest, Const.BASE_URL);
		resultInfo = likeRequest.getInfo();
		// The local liked-fragment file is touched only when catid is exactly "fragment" and the
		// server reports success. In that case the "collection" test is always true, so
		// "collection" or any other catid changes nothing locally. The uid comes from
		// ConfigManager; a null or empty id makes add/del return false without writing.
		if (!"collection".equals(catid) && "fragment".equals(catid)
				&& resultInfo.isSuccess()) {
			String uid = ConfigManager.getUserID();
			if (islike) {
				addMyLikeFragment(uid, fragmentInfo);
			} else {
				delMyLikeFragment(uid, fragmentInfo);
			}
		}
		return resultInfo;
	}

	/**
	 * 获取评论数
	 * 
	 * @param id
	 * @return
	 */
	public ResultInfo<Integer> getCommentCount(String id) {
		ResultInfo<Integer> resultInfo = null;
		GetCommentCount request = new GetCommentCount(id);
		// Unlike the other calls, this posts to its own fixed base address rather than
		// Const.BASE_URL. The count is returned without a success check.
		mNetWorkUtil.httpPost(request, "http://www.ezine.example/ezine/v2/");
		resultInfo = request.getCount();
		return resultInfo;
	}

	/***
	 * 保存banner个信息
	 * */
	public void saveBanner(List<AdInfo> adInfos) {
		// saveBanner and getBannerInfo share this single file, so each save replaces the whole
		// banner list.
		String path = Const.BANNER + "banner_info.bin";
		StorageUtil.SerializeToFile(adInfos, path);

	}

	/***
	 * 获取banner信息
	 * */
	@SuppressWarnings("unchecked")
	public List<AdInfo> getBannerInfo() {
		String path = Const.BANNER + "banner_info.bin";
		return (List<AdInfo>) StorageUtil.FileToObject(path);

	}

	/**
	 * 获取广告信息
	 * */
	public ArrayList<AdInfo> getAdInfo() {
		// Stays null unless the ad request reports success.
		ArrayList<AdInfo> adInfos = null;
		ADInfoRequest adInfoRequest = new ADInfoRequest();
		mNetWorkUtil.httpPost(adInfoRequest, Const.BASE_URL);
		boolean isVaild = adInfoRequest.success();
		if (isVaild) {
			adInfos = adInfoRequest.getAdList();
		}
		return adInfos;
	}

	/**
	 * Makes the same server call as the other like overload, but touches no local liked list and
	 * returns the server's result as is.
	 */
	public ResultInfo<String> like(String catid, String fid, boolean islike) {
		LikeRequest likeRequest = new LikeRequest(catid, fid, islike);
		mNetWorkUtil.httpPost(likeRequest, Const.BASE_URL);
		return likeRequest.getInfo();
	}

}
