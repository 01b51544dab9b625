/*
 * Queues like and comment requests in per-user serialized files under the cache folder, so they
 * can be sent again later, and updates local state right away. A like goes through
 * addCacheLikeData, which appends a CacheInfo to the like queue and marks the fragment liked or
 * unliked in YohoFragmentManager; sendLikeCache later replays that queue through the manager's
 * like call. Comments follow the same shape: addCacheCommentData appends to the comment queue and
 * prepends the message to a local per-fragment comment file, and sendCommentCache replays the
 * queue through CommentManager. Queue paths are rebuilt from the current user ID on every call, so
 * the static path fields only hold the last path computed.
 */
package cn.prirator.magazinegirl.util;

import cn.prirator.magazinegirl.controller.CommentManager;
import cn.prirator.magazinegirl.controller.YohoFragmentManager;
import cn.prirator.magazinegirl.model.CacheInfo;
import cn.prirator.magazinegirl.model.Comment;
import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.model.Messages;
import cn.prirator.magazinegirl.model.ResultInfo;
import cn.prirator.magazinegirl.model.UploadFile;
import cn.prirator.magazinegirl.model.User;
import cn.yohoutils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheUtils {
	/**
	 * Holds the like-queue path built most recently by sendLikeCache or addLikeRequestDataToCache;
	 * both assign it before reading it.
	 */
	private static String mLikeCache = null;
	private static String mLikeFileName = "zineLikeCache.bin";
	private static String mCommentCache = null;
	private static String mCommentFileName = "zineCommentCache.bin";

	//处理点赞请求
	public static void addCacheLikeData(String type,FragmentBaseInfo fragmentInfo, boolean isLike){
		// A null fragment is ignored before anything is queued. The request is queued first, and
		// then the local liked flag ("1" or "0") and the user's like list are updated, so local
		// state changes whether or not the request is ever sent.
		if(fragmentInfo == null) return;
		String uid = ConfigManager.getUserID();
		CacheInfo cacheInfo =new CacheInfo();
		cacheInfo.setID(fragmentInfo.getFid());
		cacheInfo.setType(type);
		cacheInfo.setIsLike(isLike);
		addLikeRequestDataToCache(cacheInfo);
		YohoFragmentManager fragmentManager = YohoFragmentManager.getInstance();
		if(isLike){
			fragmentInfo.setLiked("1");
			// Only the exact type "collection" goes to the collection list; any other type,
			// including null, is treated as a fragment.
			if("collection".equals(type)){
				fragmentManager.addMyLikeCollection(uid,fragmentInfo);
			}else{
				fragmentManager.addMyLikeFragment(uid,fragmentInfo);
			}
		}else{
			fragmentInfo.setLiked("0");
			if("collection".equals(type)){
				fragmentManager.delMyLikeCollection(uid,fragmentInfo);
			}else{
				fragmentManager.delMyLikeFragment(uid,fragmentInfo);
			}
		}
	}
	//补充没有发送成功的like请求，全部成功时清空缓存
	public static void sendLikeCache(){
		// 当前用户的队列，进程重启后也能找到
		mLikeCache = Const.CACHE + ConfigManager.getUserID() + Const.DELIMITER + mLikeFileName;
		// Unchecked cast: the file is expected to hold the List written by
		// addLikeRequestDataToCache. A null result means nothing could be read for this user, and
		// the method stops.
		List<CacheInfo> cacheList = (List<CacheInfo>) StorageUtil.FileToObject(mLikeCache);
		if(cacheList == null){
			return;
		}
		YohoFragmentManager fragmentManager = YohoFragmentManager.getInstance();
		List<CacheInfo> failList = new ArrayList<CacheInfo>();
		// Entries are sent in queue order; null entries are skipped and never reach failList.
		for (int i = 0; i < cacheList.size(); i++) {
			CacheInfo info = cacheList.get(i);
			if(info != null){
				ResultInfo<String> result = fragmentManager.like(info.getType(), info.getID(), info.isLike());
				if(!result.isSuccess()){
					failList.add(info);
				}
			}
		}
		// If any send failed, the method returns without rewriting the file, so the stored queue
		// stays exactly as it was read. Only a pass with no failures reaches the write below,
		// which stores the empty failList.
		if(failList != null && failList.size() != 0){
			return;
		}
		StorageUtil.SerializeToFile(failList, mLikeCache);
	}
	
	private static void addLikeRequestDataToCache(CacheInfo cacheInfo){
		// 队列按当前用户存放
		String uid = ConfigManager.getUserID();
		// With user ID "42" the queue file is CACHE + "42_zineLikeCache.bin"; with no login,
		// getUserID returns null and string concatenation gives "null_zineLikeCache.bin".
		String fileName = uid+Const.DELIMITER + mLikeFileName;
		mLikeCache = Const.CACHE + fileName;
		// Read-modify-write: the whole list is loaded, the new entry is appended at the end and
		// the list is rewritten, so call order is replay order.
		List<CacheInfo> cacheList = ( List<CacheInfo>) StorageUtil.FileToObject(mLikeCache);
		if(cacheList == null){
			cacheList = new ArrayList<CacheInfo>();
		}
		cacheList.add(cacheInfo);
		StorageUtil.SerializeToFile(cacheList, mLikeCache);
	}
	
	public static void addCacheCommentData(Messages message, List<UploadFile> uploadFiles){
		// A null message is dropped; uploadFiles may be null and is stored as given. The queue
		// write happens before the local copy is saved.
		if(message == null) return;
		CacheInfo cacheInfo =new CacheInfo();
		cacheInfo.setMessages(message);
		cacheInfo.setUploadFiles(uploadFiles);
		addCommentRequestDataToCache(cacheInfo);
		saveCurMessage(message);
	}
	
	//先存入本地一份
	private static void saveCurMessage(Messages message){
		if(message == null){
			return;
		}
		String fid = message.getFid();
		// The user ID is read the same way getUserID does it and stays null when no one is logged
		// in.
		String userID = null;
		if(ConfigManager.getLoginUser() != null){
			User user = ConfigManager.getLoginUser().getmUser();
			if(user != null){
				userID = user.getmUserID();
			}
		}
		// For example, user "42" and fid "7" give COMMENT_PATH + "42_7_comment.bin".
		String cacheFile = Const.COMMENT_PATH + userID + Const.DELIMITER + fid + Const.COMMENT;
		Comment data = (Comment) StorageUtil.FileToObject(cacheFile);
		List<Messages> commentList = null;
		if (data != null) {
			commentList = data.getList();
		} else {
			data = new Comment();
		}
		if (commentList == null) {
			commentList = new ArrayList<Messages>();
		}
		// Inserted at index 0, so the newest local comment comes first.
		commentList.add(0, message);
		data.setList(commentList);
		StorageUtil.SerializeToFile(data, cacheFile);
	}
	
	//补充没有发送成功的comment请求
	public static void sendCommentCache(){
		// 当前用户的队列，进程重启后也能找到
		mCommentCache = Const.CACHE + ConfigManager.getUserID() + Const.DELIMITER + mCommentFileName;
		List<CacheInfo> cacheList = (List<CacheInfo>) StorageUtil.FileToObject(mCommentCache);
		if(cacheList == null){
			return;
		}
		CommentManager commentManager = CommentManager.getInstance();
		List<CacheInfo> failList = new ArrayList<CacheInfo>();
		for (int i = 0; i < cacheList.size(); i++) {
			CacheInfo info = cacheList.get(i);
			if(info != null){
				Messages messages = info.getMessages();
				List<UploadFile> uploadFiles = info.getUploadFiles();
				if(messages != null){
					//图片评论：至少有一个待上传文件存在时才发送
					if("2".equals(messages.getType())){
						// An image comment with no files, or whose files all have empty paths or
						// are missing, is skipped by continue and never added to failList, so the
						// rewrite at the end drops it from the queue.
						if(uploadFiles == null || uploadFiles.size() == 0){
							continue;
						}
						boolean isFileExist = false;
						for (int j = 0; j < uploadFiles.size(); j++) {
							UploadFile uploadInfo = uploadFiles.get(j);
							if(uploadInfo == null){
								continue;
							}
							String filePath = uploadInfo.getmFilePath();
							if(filePath == null || filePath.length() == 0){
								continue;
							}
							File file = new File(filePath);
							// isFileExist is overwritten on each pass and the loop breaks at the
							// first path that exists, so a single existing file is enough.
							isFileExist = file.exists();
							if(isFileExist){
								break;
							}
						}
						if(!isFileExist){
							continue;
						}
					}
					// Messages of any other type are sent without a file check.
					ResultInfo<String> result = commentManager.publishComment(messages, info.getUploadFiles());
					if(!result.isSuccess()){
						failList.add(info);
					}		
				}
			}
		}
		// 只留下发送失败的，已发送的不再重发
		StorageUtil.SerializeToFile(failList, mCommentCache);
		// The file is written first and then deleted when nothing failed, so a fully successful
		// pass leaves no queue file behind.
		if (failList.size() == 0) {
			cn.yohoutils.FileUtil.deleteFile(mCommentCache);
		}
	}
	private static void addCommentRequestDataToCache(CacheInfo cacheInfo){
		// 队列按当前用户存放
		String uid = ConfigManager.getUserID();
		String fileName = uid+Const.DELIMITER + mCommentFileName;
		mCommentCache = Const.CACHE + fileName;
		List<CacheInfo> cacheList = (List<CacheInfo>) StorageUtil.FileToObject(mCommentCache);
		if(cacheList == null){
			cacheList = new ArrayList<CacheInfo>();
		}
		cacheList.add(cacheInfo);
		StorageUtil.SerializeToFile(cacheList, mCommentCache);
	}

}
