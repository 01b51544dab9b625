/*
 * Sends a list of magazine ids to the apiemag/newvalidateids route and reads back which ids the
 * server lists as validated and which as inValidated, plus a count. getIdsFromList serialises the
 * ids, wrapped in brackets, into both the GET URL from initUrl and the name/value list from
 * initParamsList. initService and initContent return null. The three readers each pull the reply
 * from getmResponse independently.
 */
package cn.prirator.magazinegirl.request;

import android.util.Log;

import cn.prirator.magazinegirl.YohoZineApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 杂志ID校验
 */
public class NewValidateIdsRequest extends BaseRequest{
    /**
     * Must be non-null, since getIdsFromList iterates it and a null list throws
     * NullPointerException.
     */
    private List<String> magazineIds;
	/**
	 * Rebuilt from scratch on every initParamsList call.
	 */
	private List<NameValuePair> paramsList;
	private final String method = "apiemag/newvalidateids";
	
	public NewValidateIdsRequest(List<String> Ids) {
		super();
		this.magazineIds = Ids;
	}
	
	@Override
	public String initUrl() {
		String result = "";
		StringBuilder builder = new StringBuilder("http://h5api.example/index.php?r=apiemag/newvalidateids");
		builder.append("&").append("width").append("=").append(YohoZineApplication.SCREEN_W);
		builder.append("&").append("height").append("=").append(YohoZineApplication.SCREEN_H);
		builder.append("&").append("ppi").append("=").append(YohoZineApplication.SCREEN_DPI);
		// For ids ["12","34"] the URL gets ids=[12,34]; the ids are neither quoted nor
		// URL-encoded.
		builder.append("&").append("ids").append("=").append("[");
		builder.append(getIdsFromList(magazineIds));
		builder.append("]");
		if (builder != null) {
			result = builder.toString();
		}
		Log.i("request_url", result);

		return result;
	}
	
	/**
	 * Joins the ids with commas and no spaces. An empty list gives "", so the parameter becomes
	 * "[]".
	 */
	private String getIdsFromList(List<String> idList) {
		StringBuilder sb = new StringBuilder();
		for(String id : idList) {
			sb.append(id).append(",");
		}
		// drop the trailing comma
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		paramsList = new ArrayList<NameValuePair>();
		// The route travels as an "r" pair with the same value as the r parameter in initUrl.
		paramsList.add(new BasicNameValuePair("r", method));
		paramsList.add(new BasicNameValuePair("ids", "["+getIdsFromList(magazineIds)+"]"));
		paramsList.add(new BasicNameValuePair("width", YohoZineApplication.SCREEN_W+""));
		paramsList.add(new BasicNameValuePair("height", YohoZineApplication.SCREEN_H+""));
		paramsList.add(new BasicNameValuePair("ppi", YohoZineApplication.SCREEN_DPI+""));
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

	//public：取那些杂志有最新版本
	public List<String> getValidateIds() {
		List<String> validateIds = null;
		JSONObject data = this.getmResponse();
		if(data != null) {
			validateIds = new ArrayList<String>();
			JSONArray ids = data.optJSONArray("validated");
			if(ids != null){
				for(int i=0; i<ids.length();i++) {
					String id = ids.optString(i);
					validateIds.add(id);
				}
			}
			return validateIds;
		} else {
			return validateIds;
		}
	}
	//public：取那些杂志无最新版本
	public List<String> getInValidateIds() {
		// Follows the same contract as getValidateIds, but reads the "inValidated" array.
		List<String> inValidateIds = null;
		JSONObject data = this.getmResponse();
		if(data != null) {
			inValidateIds = new ArrayList<String>();
			JSONArray ids = data.optJSONArray("inValidated");
			if(ids !=null){
				for(int i=0; i<ids.length();i++) {
					String id = ids.optString(i);
					inValidateIds.add(id);
				}
				return inValidateIds;
			}else {
				return inValidateIds;
			}
			
		} else {
			return inValidateIds;
		}
	}
	
	/**
	 * Returns 0 when there is no reply, when "count" is missing (optString gives "", which fails
	 * to parse) or when it is not a decimal integer; "7" gives 7.
	 */
	public int getCount() {
		int count = 0;
		JSONObject data = this.getmResponse();
		if(data != null) {
			String countStr = data.optString("count");
			if(countStr != null) {
				try {
					count = Integer.parseInt(countStr);
				}catch(NumberFormatException e) {
					return count;
				}
			}
		}
		return count;
	}

}
