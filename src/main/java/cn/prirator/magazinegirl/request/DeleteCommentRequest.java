/*
 * Deletes one comment through "comment/deleteComment" with commentID and fid in the body.
 * getResult turns the response status into a ResultInfo.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.ResultInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommentRequest extends BaseRequest {

	private String commentID;

	private String fid;

	public DeleteCommentRequest(String commentID, String fid) {
		this.commentID = commentID;
		this.fid = fid;
	}

	@Override
	protected String initUrl() {
		return null;
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		return null;
	}

	@Override
	protected String initService() {
		return "comment/deleteComment";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("commentID", commentID);
		request.put("fid", fid);
		return request;
	}

	public ResultInfo<String> getResult() {
		ResultInfo<String> result = new ResultInfo<String>();
		// Success comes from the shared status check.
		boolean isSuccess = super.success();
		result.setSuccess(isSuccess);
		// The server message is copied only on failure, so a successful result has no fail info
		// set here.
		if (!isSuccess)
			result.setFailInfo(super.getMessage());
		return result;
	}
}
