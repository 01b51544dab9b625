/*
 * One page of comments plus the total count, built either empty or from a JSON data object. The
 * JSON constructor copies each list entry into a Messages by key name, in array order.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一页评论及评论总数
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 8814252152657148308L;

	/**
	 * 评论总数
	 */
	private String count;
	/**
	 * Starts empty, so getList is non-null after either constructor unless setList is given null.
	 */
	private List<Messages> list = new ArrayList<Messages>();

	public Comment() {
	}

	/**
	 * Reads the data object of comment/showComments: "count" and a "list" array of messages whose
	 * keys are the Messages field names. Missing keys become "", so no field is null.
	 */
	public Comment(JSONObject data) {
		count = data.optString("count");
		JSONArray array = data.optJSONArray("list");
		// A missing or non-array "list" leaves the list empty, while count is still read.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Entries that are not JSON objects, such as numbers or nulls, are skipped rather
				// than failing the whole page.
				if (item == null) {
					continue;
				}
				Messages msg = new Messages();
				msg.setCommentId(item.optString("commentId"));
				msg.setUid(item.optString("uid"));
				msg.setCuid(item.optString("cuid"));
				msg.setName(item.optString("name"));
				msg.setAvatar(item.optString("avatar"));
				msg.setTime(item.optString("time"));
				msg.setFid(item.optString("fid"));
				msg.setPartnerId(item.optString("partnerId"));
				msg.setType(item.optString("type"));
				msg.setContent(item.optString("content"));
				msg.setAudioTime(item.optString("audioTime"));
				msg.setVoice(item.optString("voice"));
				list.add(msg);
			}
		}
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<Messages> getList() {
		return list;
	}

	public void setList(List<Messages> list) {
		this.list = list;
	}

}
