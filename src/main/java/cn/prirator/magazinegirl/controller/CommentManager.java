/*
 * Handles comments: listing, publishing and deleting go to the server, and a cached list can be
 * read back from disk. Each network method builds a request object, posts it with the shared
 * NetWorkUtil, and reads the outcome from that same request, so every call uses a new request.
 * getCommentLocalData returns a window of a comment file that was serialized earlier, without any
 * network access.
 */
package cn.prirator.magazinegirl.controller;

import cn.prirator.magazinegirl.model.Comment;
import cn.prirator.magazinegirl.model.Messages;
import cn.prirator.magazinegirl.model.ResultInfo;
import cn.prirator.magazinegirl.model.UploadFile;
import cn.prirator.magazinegirl.request.CommentRequest;
import cn.prirator.magazinegirl.request.DeleteCommentRequest;
import cn.prirator.magazinegirl.request.PublishCommentRequest;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.NetWorkUtil;
import cn.yohoutils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentManager {

	private NetWorkUtil mNetWorkUtil;

	private static class CommentManagerHolder {
		static CommentManager nManager = new CommentManager();
	}

	private CommentManager() {
		mNetWorkUtil = new NetWorkUtil();
	}

	public static CommentManager getInstance() {
		return CommentManagerHolder.nManager;
	}

	/**
	 * Returns null when the request fails, so callers must tell "no data" apart from an empty
	 * Comment.
	 */
	public Comment getShowCommentList(String start, String end, String fid) {
		Comment mResult = null;
		CommentRequest requests = new CommentRequest(start, end, fid);
		mNetWorkUtil.httpPost(requests, "http://api.zine.example/ezine/v2/");
		boolean mSuccess = requests.success();
		if (mSuccess) {
			mResult = requests.getShowComment();
		}
		requests.getmErrorInfo();
		requests.getMessage();
		return mResult;
	}

	/**
	 * Files are sent with the message, and the request's ResultInfo is returned as it is, with no
	 * success() check.
	 */
	public ResultInfo<String> publishComment(Messages msgs, List<UploadFile> upfileList) {
		PublishCommentRequest requests = new PublishCommentRequest(msgs);
		mNetWorkUtil.post("http://api.zine.example/ezine/v2/", requests, upfileList);
		return requests.getResultInfo();
	}

	/**
	 * On failure the method returns the empty ResultInfo created above, never null.
	 */
	public ResultInfo<String> deleteComment(String commentId, String fid) {
		ResultInfo<String> result = new ResultInfo<String>();
		DeleteCommentRequest requests = new DeleteCommentRequest(commentId, fid);
		mNetWorkUtil.httpPost(requests, "http://api.zine.example/ezine/v2/");
		boolean mSuccess = requests.success();
		if (mSuccess) {
			result = requests.getResult();
		}
		return result;
	}

	public Comment getCommentLocalData(String currentUserId, String issue_id, int start, int end) {
		Comment allComment = new Comment();
		// User "u1" and issue "42" give Const.COMMENT_PATH + "u1_42_comment.bin".
		String filePath = Const.COMMENT_PATH + currentUserId + "_" + issue_id + "_comment.bin";
		allComment = (Comment) StorageUtil.FileToObject(filePath);
		List<Messages> commentlist = new ArrayList<Messages>();
		if (allComment == null) {
			return null;
		}
		if (allComment.getList() == null || allComment.getList().size() == 0) {
			return null;
		}
		// Both bounds are inclusive and end is clipped to the list size: with 10 comments, start 2
		// and end 5 give items 2 to 5, and end 20 gives 2 to 9.
		for (int i = start; i < allComment.getList().size() && i <= end; i++) {
			commentlist.add(allComment.getList().get(i));
		}
		// The loaded object is returned with its list replaced by the window; any other fields
		// stay as they were read from the file.
		allComment.setList(commentlist);
		return allComment;
	}
}
