/*
 * Fetches a batch of library magazines between two time bounds and parses each one, including its
 * chapter list, into Magazine and MagazineSession objects. initUrl builds a GET URL from the
 * constructor arguments and the screen metrics; the other three hooks return null.
 * getFirstThreeMags reads the reply through getmResponse and hands each element of its "data"
 * array to getMagazineInfo. getMagazineInfo in turn calls getMagazineSessionInfo for the
 * "magChapter" array.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.MagazineSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMagazineForLibRequest extends BaseRequest {
	/**
	 * Goes into the URL twice, as both magCount and num.
	 */
	private int mRequestNum;
	private String mLastTime ;
	private String mMagType ;
	private String mStartTime;
	
	public GetMagazineForLibRequest(int requestNum, String magType, String lastTime, String startTime) {
		super();
		this.mRequestNum = requestNum;
		this.mLastTime = lastTime;
		this.mMagType = magType;
		this.mStartTime = startTime;
	}

    @Override
    public String initUrl() {
    	String result = "";
    	StringBuilder builder = new StringBuilder("http://h5api.example/index.php?r=Apiemag/magList");
		builder.append("&").append("startTime").append("=").append(mStartTime);
    	builder.append("&").append("lastTime").append("=").append(mLastTime);
    	builder.append("&").append("magCount").append("=").append(mRequestNum);
    	builder.append("&").append("magType").append("=").append(mMagType);
    	builder.append("&").append("width").append("=").append(YohoZineApplication.SCREEN_W);
		builder.append("&").append("height").append("=").append(YohoZineApplication.SCREEN_H);
		builder.append("&").append("ppi").append("=").append(YohoZineApplication.SCREEN_DPI);
		// num repeats mRequestNum, so requestNum 10 produces both magCount=10 and num=10.
		builder.append("&").append("num").append("=").append(mRequestNum);
		if (builder != null) {
			result = builder.toString();
		}
		return result;
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		return null;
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
	 * The list holds one Magazine per entry of "data", with no cap at three. It is null when there
	 * is no reply. If "data" is absent, optJSONArray returns null and jo.length() throws
	 * NullPointerException.
	 */
	public List<Magazine> getFirstThreeMags() {
		List<Magazine> magazineList = null;
		JSONObject data = this.getmResponse();
		if(data != null) {
			magazineList = new ArrayList<Magazine>();
			JSONArray jo = data.optJSONArray("data");
			for(int i=0; i<jo.length();i++) {
				Magazine magazine = getMagazineInfo(jo.optJSONObject(i));
				magazineList.add(magazine);
			}
			return magazineList;
		} else {
			return magazineList;
		}
	}
	
	private Magazine getMagazineInfo(JSONObject data) {
		Magazine magazine = new Magazine();
		magazine.setId(data.optString("magId"));
		magazine.setTitle(data.optString("title"));
		magazine.setDescription(data.optString("description"));
		magazine.setReleaseDate(data.optString("releaseDate"));
		magazine.setMagazineType(Magazine.MagazineType.valueOf(Integer.parseInt(data
				.optString("magType"))));
		magazine.setDeviceType(Magazine.DeviceType.valueOf(Integer
                .parseInt(data.optString("deviceType"))));
		magazine.setJournal(data.optString("journal"));
		magazine.setSize(data.optString("size"));
		// bytes, idfbytes and isH5 are read with optInt, so missing keys become 0. magType and
		// deviceType go through Integer.parseInt instead and throw on "".
		magazine.setmBytes(data.optInt("bytes"));
		magazine.setmIdfBytes(data.optInt("idfbytes"));
		magazine.setIsH5(data.optInt("isH5"));
		if(data.has("idfsize")) {
			magazine.setIdfSize(data.optString("idfsize"));
		}
		magazine.setCover(data.optString("cover"));
		magazine.setBestVersion(data.optString("bestVersion"));
		if(data.has("flag")) {
			magazine.setMagazineState(Integer.parseInt(data.optString("flag"),16));
		}
		// A missing "magChapter" gives null, which getMagazineSessionInfo dereferences in its loop
		// condition, throwing NullPointerException.
		magazine.setLsMagSession(getMagazineSessionInfo(data.optJSONArray("magChapter")));
		return magazine;
    }

    /**
     * 取杂志下的session信息
     */
    private List<MagazineSession> getMagazineSessionInfo(JSONArray jsarr) {
	// Each chapter element is cast to JSONObject and re-read through opt(i) for every field.
	// deviceType is taken as an int with optInt here, and sectionRealBytes is stored through
	// setFoldSize.
	List<MagazineSession> lsSession = new ArrayList<MagazineSession>();
	for(int i = 0;i < jsarr.length();i++){
	    MagazineSession session = new MagazineSession();
	    session.setDeviceType(Magazine.DeviceType.valueOf(((JSONObject)jsarr.opt(i)).optInt("deviceType")));
	    session.setSectionAddress(((JSONObject)jsarr.opt(i)).optString("sectionAddress"));
	    session.setSectionBytes(((JSONObject)jsarr.opt(i)).optLong("sectionBytes"));
	    session.setSectionId(((JSONObject)jsarr.opt(i)).optInt("sectionId"));
	    session.setSectionSize(((JSONObject)jsarr.opt(i)).optInt("sectionSize"));
	    session.setSectionThumb(((JSONObject)jsarr.opt(i)).optString("sectionThumb"));
	    session.setSectionTitle(((JSONObject)jsarr.opt(i)).optString("sectionTitle"));
	    session.setSectionUrl(((JSONObject)jsarr.opt(i)).optString("sectionUrl"));
	    session.setFoldSize(((JSONObject)jsarr.opt(i)).optLong("sectionRealBytes"));
	    lsSession.add(session);
	}
	return lsSession;
    }

}
