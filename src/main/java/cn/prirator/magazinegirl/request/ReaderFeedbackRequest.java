/*
 * Sends reader feedback text by appending it to a fixed feedback URL and also supplying it, with
 * the "r" method name, as name-value parameters. The service and JSON content hooks return null.
 * getResponseValue then reads the "success" flag from the parsed response.
 */
package cn.prirator.magazinegirl.request;

import android.net.Uri;
import android.util.Log;

import cn.prirator.magazinegirl.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderFeedbackRequest extends BaseRequest {

	
	private final String method = "apizine/feedback";
	/** 内容 */
	private String content;
	
	private List<NameValuePair> paramsList;
	
	public ReaderFeedbackRequest(String content){
		this.content=content;
	}

	@Override
	public String initUrl() {
		// Appends "&content=" and the text given to the constructor, percent-encoded (UTF-8).
		StringBuilder sb = new StringBuilder(Const.READERFEEDBACK_URL).append("&").append("content").append("=")
				.append(Uri.encode(content));
		String url = sb.toString();
		Log.i("request_url", url);
		return url;
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		// The list is rebuilt on each call, so repeated calls do not pile up duplicate pairs.
		this.paramsList = new ArrayList<NameValuePair>();
		this.paramsList.add(new BasicNameValuePair("r", method));
		paramsList.add(new BasicNameValuePair("content", content));
		return paramsList;
	}
	
	@Override
	protected String initService() {
		return null;
	}

	@Override
	protected Object initContent() throws JSONException {
		return null;
	}
	
	/**
	 * Returns 1 when there is no response object. Otherwise optInt yields the "success" value, or
	 * 0 if the key is missing or not numeric; for example {"success":"0"} gives 0.
	 */
	public int getResponseValue() {
		JSONObject jsonObject = getmResponse();
		int suceessFlag = 1;
		if(jsonObject !=null){
			suceessFlag=jsonObject.optInt("success");	
		}
		return suceessFlag;
	}
}
