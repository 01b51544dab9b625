/*
 * Asks the server to check magazine file contents, either for one magazine range with its MD5 or
 * for a whole batch. initParamsList never returns null, so BaseRequest sends these pairs directly
 * instead of a JSON body. The reply's "result" array is read back by getArrayResponse.
 */
package cn.prirator.magazinegirl.request;

import android.util.Log;

import cn.prirator.magazinegirl.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMagazineFileRequest extends BaseRequest {

	private List<NameValuePair> paramsList;
	private String mMagazineId;
	private String mStartIndex;
	private int mCheckLength;
	private String mMd5Value;
	private String batch;
	/**
	 * Sent as the "r" parameter in both modes.
	 */
	private final String method = "apizine/checkfile";

	/**
	 * Batch mode: the magazine id, start index and MD5 stay null and the check length stays 0.
	 */
	public CheckMagazineFileRequest(String batch) {
		this.batch = batch;
	}
	
	public CheckMagazineFileRequest(String magazineID, String startIndex,
			int checkLength, String md5Value, String batch) {
		this.mMagazineId = magazineID;
		this.mStartIndex = startIndex;
		this.mCheckLength = checkLength;
		this.mMd5Value = md5Value;
		this.batch = batch;
	}

	@Override
	protected String initUrl() {
		String url = "";
		StringBuilder sbUrl = new StringBuilder(Const.CHECKMAGAZINEFILE_URL);
		// The base URL is followed by &key=value pairs for the four file fields, appended as they
		// are.
		sbUrl.append("&").append("magazineID").append("=").append(mMagazineId)
				.append("&").append("startIndex").append("=")
				.append(mStartIndex).append("&").append("checkLength")
				.append("=").append(mCheckLength).append("&").append("md5Value")
				.append("=").append(mMd5Value);
		
		// Batch is added only when it is non-empty.
		if (batch != null && !"".equals(batch)) {
			sbUrl.append("&").append("batch").append("=").append(batch);
		}
		if (sbUrl != null) {
			url = sbUrl.toString();
		}
		Log.i(TAG, url);
		return url;
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		paramsList = new ArrayList<NameValuePair>();
		// A non-empty batch sends only r and batch. Otherwise the four file fields are sent, e.g.
		// a checkLength of 1024 becomes the string "1024".
		if (batch != null && !"".equals(batch)) {
			paramsList.add(new BasicNameValuePair("r", method));
			paramsList.add(new BasicNameValuePair("batch", batch));
			
		}else{
			paramsList.add(new BasicNameValuePair("r", method));
			paramsList.add(new BasicNameValuePair("magazineID", mMagazineId));
			paramsList.add(new BasicNameValuePair("startIndex", mStartIndex));
			paramsList.add(new BasicNameValuePair("checkLength", mCheckLength+""));
			paramsList.add(new BasicNameValuePair("md5Value", mMd5Value));
		}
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

	public JSONArray getArrayResponse(){
		JSONArray jsonList = null;
		JSONObject jsResponse = this.getmResponse();
		
		if(jsResponse != null){
			// Null when there is no response or no "result" array.
			jsonList = jsResponse.optJSONArray("result");
		}
		
		return jsonList;
	}
}
