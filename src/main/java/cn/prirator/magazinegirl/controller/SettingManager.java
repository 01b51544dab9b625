/*
 * A single lazily created instance holds one NetWorkUtil and sends follow requests for official
 * accounts.
 */
package cn.prirator.magazinegirl.controller;

import cn.prirator.magazinegirl.request.AttentionRequest;
import cn.prirator.magazinegirl.request.BaseRequest;
import cn.prirator.magazinegirl.util.NetWorkUtil;

import java.util.List;

public class SettingManager {
	private NetWorkUtil mNetWorkUtil;
	private static class SettingManagerHolder{
		static SettingManager nManager = new SettingManager();
	}
	
	private SettingManager(){
		mNetWorkUtil = new NetWorkUtil();
	}
	
	public static SettingManager getInstance(){
		return SettingManagerHolder.nManager;
	}
	
	/**
	 * Posts the uid, account ids and token fields synchronously through NetWorkUtil and returns
	 * the request itself, so the caller reads its outcome or error text from it.
	 */
	public BaseRequest AttentionOfficialAccount(String uid,
			List<Integer> officialAccountIds, String accessToken, String expire, String openId) {
		AttentionRequest attentionRequest = new AttentionRequest(uid,
				officialAccountIds, accessToken, expire, openId);
		mNetWorkUtil.httpPost(attentionRequest, "https://www.app.example/ezine/v2/");
		return attentionRequest;

	}
}
