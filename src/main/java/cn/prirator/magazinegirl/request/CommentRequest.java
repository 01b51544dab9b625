/*
 * Requests the comments for one item through "comment/showComments", sending start, end and fid as
 * the JSON body. getShowComment builds a Comment from the response data object.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.Comment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRequest extends BaseRequest {

	private String start;

	private String end;

	private String fid;

	public CommentRequest(String start, String end, String fid) {
		this.start = start;
		this.end = end;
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
		return "comment/showComments";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("start", start);
		request.put("end", end);
		request.put("fid", fid);
		return request;
	}

	public Comment getShowComment() {
		Comment comment = null;
		JSONObject jsdata = getData();
		if (jsdata != null) {
			// Null when the response had no "data" object.
			comment = new Comment(jsdata);
		}

		return comment;
	}

}
