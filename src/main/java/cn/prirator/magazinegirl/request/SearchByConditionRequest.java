/*
 * Queries the "collectionList" service with a type, a like filter and start/end bounds. It turns
 * the returned "collection" array into FragmentBaseInfo items and reads the "count" total. The
 * constructor stores the four strings that initContent sends, so the query is fixed for each
 * request object. getCollectionList and getTotalNum both read the same response data object.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.model.User;
import cn.yohoutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByConditionRequest extends BaseRequest {
	
	/**
	 * Base address for detail links; getCollection appends each collection id to it.
	 */
	private String furl = "http://www.app.example/fragment/detail/index/fid/";

	private String mType = "";
	private String mStart = "";
	private String mEnd = "";
	private String mIsLike = "";

	/**
	 * Parameter order differs from field order: isLike is the second argument but is put into the
	 * JSON body last.
	 */
	public SearchByConditionRequest(String type, String isLike, String start, String end) {
		this.mType = type;
		this.mStart = start;
		this.mEnd = end;
		this.mIsLike = isLike;
	}

	@Override
	protected String initService() {
		return "collectionList";
	}

	@Override
	protected Object initContent() throws JSONException {
		JSONObject jsobj = new JSONObject();
		jsobj.put("type", mType);
		jsobj.put("start", mStart);
		jsobj.put("end", mEnd);
		// The version "v" is sent as 2 for this request.
		jsobj.put("v", 2);
		jsobj.put("isLike", mIsLike);
		return jsobj;
	}

	/**
	 * Returns null when there is no response data, and an empty list when the data has no
	 * "collection" array. Otherwise it returns one item per array entry, in array order.
	 */
	public List<FragmentBaseInfo> getCollectionList() {
		List<FragmentBaseInfo> fbiLs = null;
		JSONObject jsonObject = getData();
		if(jsonObject!=null){
			fbiLs = new ArrayList<FragmentBaseInfo>();
			JSONArray collectionJSONArray = jsonObject.optJSONArray("collection");
			if(collectionJSONArray!=null){
				int size = collectionJSONArray.length();
				for(int i=0;i<size;i++){
					JSONObject collectionJSONObject = collectionJSONArray.optJSONObject(i);
					FragmentBaseInfo colletion = getCollection(collectionJSONObject);
					fbiLs.add(colletion);
				}
			}
		}
		return fbiLs;
	}
	
	/**
	 * 获取查询结果总数
	 */
	public int getTotalNum(){
		JSONObject jsonObject = getData();
		// No data, a missing count or one that is not a number leaves the total at 0.
		String count = jsonObject == null ? null : jsonObject.optString("count");
		int totalNum = 0;
		if(count!=null && !"".equals(count))
			totalNum = StringUtil.valueOfInt(count, 0);
		return totalNum;
	}

	/**
	 * Maps one collection entry: its "cid" and "cname" become fid and title, and fUrl is furl plus
	 * that id, so cid "42" gives a link ending in "/fid/42". Author fields pass through a
	 * temporary User only to be copied back onto the item. Keys missing from the entry become
	 * empty strings through optString.
	 */
	private FragmentBaseInfo getCollection(JSONObject jsobj) {
		FragmentBaseInfo collection = new FragmentBaseInfo();
		
		collection.setFid(jsobj.optString("cid"));
		collection.setTitle(jsobj.optString("cname"));
		collection.setContent(jsobj.optString("content"));
		collection.setFullcontent(jsobj.optString("fullcontent"));
		StringBuffer buffer = new StringBuffer();
		buffer.append(furl);
		buffer.append(collection.getFid());
		collection.setfUrl(buffer.toString());
		
		try {
			collection.setPublishTime(jsobj.optString("time"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		collection.setThumb(jsobj.optString("thumb"));
		collection.setThumbforpad(jsobj.optString("thumbforpad"));
		collection.setTypeName(jsobj.optString("typeName"));
		
		jsobj.optJSONArray("coverList");
		
		User user = new User();
		user.setmUserID(jsobj.optString("uid"));
		user.setmUserNickname(jsobj.optString("nickname"));
		user.setmAvatar(jsobj.optString("avatar"));
		collection.setUid(user.getmUserID());
		collection.setNickname(user.getmUserNickname());
		collection.setAvatar(user.getmAvatar());
		collection.setPhoto(jsobj.optString("image"));
		
		collection.setLiked(jsobj.optString("isLike"));
		collection.setCommentCount(jsobj.optString("commentCount"));
		
		return collection;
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
