/*
 * Builds a comment-publishing request for the "comment/publishComment" service. It copies five
 * fields of the given Messages (fid, type, partnerId, content, audioTime) into a JSON body and
 * reports the outcome as a ResultInfo. The URL and parameter-list hooks return null.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.Messages;
import cn.prirator.magazinegirl.model.ResultInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishCommentRequest extends BaseRequest {

	private Messages messages;

	public PublishCommentRequest(Messages messages) {
		this.messages = messages;
	}

	@Override
	protected String initService() {
		return "comment/publishComment";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject content = new JSONObject();
		content.put("fid", messages.getFid());
		content.put("type", messages.getType());
		content.put("partnerId", messages.getPartnerId());
		content.put("content", messages.getContent());
		content.put("audioTime", messages.getAudioTime());
		return content;
	}

	/**
	 * Only the base request's success flag and message are copied into the result. No response
	 * data is put into it, so callers get no payload from here.
	 */
	public ResultInfo<String> getResultInfo() {
		ResultInfo<String> result = new ResultInfo<String>();
		result.setSuccess(success());
		result.setFailInfo(getMessage());
		return result;
	}

	@Override
	protected String initUrl() {
		return null;
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		return null;
	}

}
