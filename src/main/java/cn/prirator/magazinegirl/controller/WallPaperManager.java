/*
 * Fetches the wallpaper list by posting GetWallPapersRequest to Const.BASE_URL and turns the
 * "wallpaperList" array in its JSON data into WallPaper objects, each with its WallPaperImage
 * entries. The last request is kept in a field so getErroInfo can report its error afterwards.
 * Because the single instance is shared, each new getWallPaper call replaces the request that
 * getErroInfo reads.
 */
package cn.prirator.magazinegirl.controller;

import cn.prirator.magazinegirl.model.WallPaper;
import cn.prirator.magazinegirl.model.WallPaperImage;
import cn.prirator.magazinegirl.request.GetWallPapersRequest;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPaperManager {
	private GetWallPapersRequest mGetWallPapersRequest;
	private NetWorkUtil mNetWorkUtil;
	private static class WallPaperManagerHolder {
		static WallPaperManager nManager = new WallPaperManager();
	}

	private WallPaperManager() {
		mNetWorkUtil = new NetWorkUtil();
	}

	public static WallPaperManager getInstance() {
		return WallPaperManagerHolder.nManager;
	}
	
	/**
	 * 获取所有壁纸
	 */
	public List<WallPaper> getWallPaper(){
		mGetWallPapersRequest = new GetWallPapersRequest();
		mNetWorkUtil.httpPost(mGetWallPapersRequest, Const.BASE_URL);
		List<WallPaper> wallPapers = new ArrayList<WallPaper>();
		if(mGetWallPapersRequest.success()){
			try {
				JSONArray arry = mGetWallPapersRequest.getData().getJSONArray("wallpaperList");
				if(arry==null){
					return wallPapers;
				}
				for(int i=0;i<arry.length();i++){
					JSONObject obj = arry.getJSONObject(i);
					if(obj==null){
						continue;
					}
					// An entry without an images field is kept with no images.
					JSONArray imgArry = obj.has("images") ? new JSONArray(obj.optString("images")) : null;
					List<WallPaperImage> itemList = new ArrayList<WallPaperImage>(); 
					// When images is already an array, optString gives its JSON text, which new
					// JSONArray parses back into an array.
					if(imgArry!=null){
						int len = imgArry.length();
						for (int j = 0; j < len; j++) {  
						   // optString turns missing fields into empty strings instead of
						   // throwing.
						   String id = imgArry.getJSONObject(j).optString("id");
						   String thumbImage = imgArry.getJSONObject(j).optString("thumbImage");
						   String sourceImage = imgArry.getJSONObject(j).optString("sourceImage");
						   String title = imgArry.getJSONObject(j).optString("title");
						   WallPaperImage itemObj = new WallPaperImage(id, thumbImage, sourceImage,title);
						   itemList.add(itemObj);
						}
					}
					// Missing year, month or journal likewise become empty strings.
					String year = obj.optString("year");
					String month = obj.optString("month");
					String journal = obj.optString("journal");
					WallPaper paper = new WallPaper(month, year, journal, itemList);
					wallPapers.add(paper);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mGetWallPapersRequest.setmErrorInfo("Error in Resolving");
				wallPapers = null;
			}
		}else{
			return null;
		}
		return wallPapers;
		
	}
	/**
	 * 获取错误信息
	 */
	public String getErroInfo(){
		// Returns null before the first getWallPaper call.
		return mGetWallPapersRequest!=null?mGetWallPapersRequest.getmErrorInfo():null;
	}
}
