/*
 * Builds the body for the "setting/attentionOfficialAccount" service. It carries the user id, the
 * chosen official account ids and a nested object with the other account's token, expire and
 * openid. URL and parameter list are null, so BaseRequest wraps this body into the "parameters"
 * field.
 */
package cn.prirator.magazinegirl.request;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionRequest extends BaseRequest {
	private String uid;
	private List<Integer> officialAccountIds;
	private String token;
	private String expire;
	private String openid;
	public AttentionRequest(String uid,List<Integer> officialAccountIds,String token,String expire,String openid){
		this.uid=uid;
		this.officialAccountIds=officialAccountIds;
		this.token=token;
		this.expire=expire;
		this.openid=openid;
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
		return "setting/attentionOfficialAccount";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("uid", this.uid);
		// The Integer list becomes a JSON array, e.g. [3, 7].
		jsonObject.put("officialAccountIds", new JSONArray(this.officialAccountIds));
		// JSONObject.put with a null value removes the key, so a null token, expire or openid is
		// simply absent from otherAccountInfo.
		jsonObject.put("otherAccountInfo",new JSONObject().put("token", this.token).put("expire", this.expire)
				.put("openid", this.openid));
		return jsonObject;
	}

}
