/*
 * Fetches a page of fragments either from one collection or by type, and maps the "fragment" array
 * into a ResultInfo with a total count. A non-empty cid decides both the service name in
 * initService and which keys initContent sends, so the two methods must keep the same test.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.model.ResultInfo;
import cn.yohoutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentsByTypeRequest extends BaseRequest {
	/**
	 * Detail link base; each fragment's fid is appended to it to form its fUrl.
	 */
	private String furl = "http://www.app.example/fragment/detail/index/fid/";

	private String type = "";
	private String cid;
	private String mStart = "";
	private String mEnd = "";
	private String uid;
	private String cuid;
	private String sessionCode;
	private String mIsLike = "";

	public SearchFragmentsByTypeRequest(String cid, String type, String isLike,
			String cuid, String start, String end, String uid,
			String sessionCode) {
		this.cid = cid;
		this.type = type;
		this.mStart = start;
		this.mEnd = end;
		this.uid = uid;
		this.cuid = cuid;
		this.sessionCode = sessionCode;
		this.mIsLike = isLike;
	}

	/**
	 * A non-empty cid selects "getFragmentInCollection"; a null or "" cid falls back to
	 * "informationList".
	 */
	@Override
	protected String initService() {
		return (cid != null && !"".equals(cid)) ? "getFragmentInCollection"
				: "informationList";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject jsobj = new JSONObject();
		// In collection mode cid and cuid are sent and type is left out; otherwise only type is
		// sent. isLike, start, end and v=2 go out in both modes.
		if (cid != null && !"".equals(cid)) {
			jsobj.put("cid", cid);
			jsobj.put("cuid", cuid);
		} else {
			jsobj.put("type", type);
		}
		jsobj.put("isLike", mIsLike);
		jsobj.put("start", mStart);
		jsobj.put("end", mEnd);
		jsobj.put("v", 2);
		return jsobj;
	}

	/**
	 * With no response data, the result is returned without a list or count. With data but no
	 * "fragment" array, the list is empty and the count is still read.
	 */
	public ResultInfo<FragmentBaseInfo> getFragmentList() {
		ResultInfo<FragmentBaseInfo> result = new ResultInfo<FragmentBaseInfo>();
		JSONObject jsobj = getData();
		if (jsobj != null) {
			List<FragmentBaseInfo> fLs = new ArrayList<FragmentBaseInfo>();
			JSONArray jsonArray = jsobj.optJSONArray("fragment");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// getJSONObject throws for an entry that is not an object; the catch below
						// skips just that entry and the loop goes on.
						JSONObject itemObj = jsonArray.getJSONObject(i);
						FragmentBaseInfo fMsgInfo = new FragmentBaseInfo();
						fMsgInfo.setFid(itemObj.optString("fid")); 
						fMsgInfo.setPhoto(itemObj.optString("image"));
						fMsgInfo.setSize(itemObj.optString("size"));
						fMsgInfo.setVoice(itemObj.optString("voice"));
						fMsgInfo.setVoiceDuration(itemObj.optString("voiceDuration"));
						fMsgInfo.setLiked(itemObj.optString("isLike"));

						fMsgInfo.setContent(itemObj.optString("content"));
						fMsgInfo.setFullcontent(itemObj.optString("fullcontent"));
						fMsgInfo.setAvatar(itemObj.optString("avatar"));

						fMsgInfo.setLikeCount(itemObj.optString("likeCount"));
						fMsgInfo.setNickname(itemObj.optString("nickname"));
						fMsgInfo.setPublishTime(itemObj.optString("time"));
						fMsgInfo.setUid(itemObj.optString("uid"));
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(furl);
						stringBuilder.append(fMsgInfo.getFid());
						// For example, fid "7" gives a link ending in "/fid/7".
						fMsgInfo.setfUrl(stringBuilder.toString());
						fMsgInfo.setTitle(itemObj.optString("ftitle"));
						fMsgInfo.setCommentCount(itemObj
								.optString("commentCount"));
						
						fMsgInfo.setThumb(itemObj.optString("thumb"));
						fMsgInfo.setPartnerId(itemObj.optString("partnerId"));
						fMsgInfo.setThumbforpad(itemObj.optString("thumbforpad"));
						fMsgInfo.setTypeName(itemObj.optString("typeName"));
						
						fLs.add(fMsgInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			result.setListInfo(fLs);
			// The "count" string is parsed by StringUtil.valueOfInt with 0 as the fallback
			// argument.
			result.setToatlCount(StringUtil.valueOfInt(jsobj.optString("count"),
					0));
		}
		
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
