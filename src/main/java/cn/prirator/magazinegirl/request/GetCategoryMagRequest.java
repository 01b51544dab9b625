/*
 * Builds a GET URL asking for magazines of one type released before a given point, then turns the
 * JSON reply into Magazine objects. initUrl appends the caller's three filters to the base URL in
 * Const, along with the screen width, height and density from YohoZineApplication. The other three
 * hooks return null. getMagazineList reads the parsed reply through getmResponse and passes each
 * element of its "magazineList" array to getMagazineInfo.
 */
package cn.prirator.magazinegirl.request;

import android.util.Log;

import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签查询期刊
 */
public class GetCategoryMagRequest extends BaseRequest {
    /**
     * Sent as a query parameter and also used as the initial capacity of the result list, so a
     * negative value makes getMagazineList throw IllegalArgumentException.
     */
    private int mExpectedMagazineCount; // 返回杂志的个数
    private String mReleaseDateBefore; // 要查找的第一条数据的时间点
    private String magazineType; // 杂志类型编号

    public GetCategoryMagRequest(String releaseDateBefore,
            int expectedMagazineCount, String magazineType) {
        super();
        this.mReleaseDateBefore = releaseDateBefore;
        this.mExpectedMagazineCount = expectedMagazineCount;
        this.magazineType = magazineType;
    }

    @Override
    public String initUrl() {
        String result = "";
        StringBuilder builder = new StringBuilder(Const.GETCATEGORYMAG_URL);
        // Every parameter is prefixed with "&", which assumes the Const base URL already carries a
        // query part; values are appended as-is, without URL encoding.
        builder.append("&").append("releaseDateBefore").append("=")
                .append(mReleaseDateBefore);
        builder.append("&").append("expectedMagazineCount").append("=")
                .append(mExpectedMagazineCount);
        builder.append("&").append("magazineType").append("=")
                .append(magazineType);
        builder.append("&").append("width").append("=")
                .append(YohoZineApplication.SCREEN_W);
        builder.append("&").append("height").append("=")
                .append(YohoZineApplication.SCREEN_H);
        builder.append("&").append("ppi").append("=")
                .append(YohoZineApplication.SCREEN_DPI);

        if (builder != null) {
            result = builder.toString();
        }
        // Logs the complete URL at info level under the tag "request_url".
        Log.i("request_url", result);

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
     * Returns null when there is no reply and an empty list when "magazineList" is missing or
     * empty. Otherwise it returns one Magazine per array element in server order: three entries
     * give a list of size 3, whatever mExpectedMagazineCount was.
     */
    public ArrayList<Magazine> getMagazineList() {
        ArrayList<Magazine> magazineList = null;
        JSONObject data = getmResponse();
        if (data != null) {
            magazineList = new ArrayList<Magazine>(mExpectedMagazineCount);
            JSONArray magazines = data.optJSONArray("magazineList");
            if (magazines != null && magazines.length() > 0) {
                for (int i = 0; i < magazines.length(); i++) {
                    // optJSONObject yields null for an element that is not an object, and
                    // getMagazineInfo would then throw NullPointerException on its first read.
                    Magazine magazine = getMagazineInfo(magazines
                            .optJSONObject(i));
                    magazineList.add(magazine);
                }
                return magazineList;
            }
        }
        return magazineList;
    }

    /**
     * Copies fields one by one. optString turns a missing key into "", so a missing or non-numeric
     * magType or deviceType makes Integer.parseInt throw NumberFormatException before the enum
     * lookup.
     */
    private Magazine getMagazineInfo(JSONObject data) {
        Magazine magazine = new Magazine();
        magazine.setId(data.optString("magId"));
        magazine.setTitle(data.optString("title"));
        magazine.setDescription(data.optString("description"));
        magazine.setReleaseDate(data.optString("releaseDate"));
        magazine.setMagazineType(Magazine.MagazineType.valueOf(Integer.parseInt(data
                .optString("magType"))));
        magazine.setDeviceType(Magazine.DeviceType.valueOf(Integer.parseInt(data
                .optString("deviceType"))));
        magazine.setJournal(data.optString("journal"));
        magazine.setSize(data.optString("size"));
        // idfsize and flag are set only when the key is present; otherwise the Magazine keeps
        // whatever it was constructed with.
        if (data.has("idfsize")) {
            magazine.setIdfSize(data.optString("idfsize"));
        }
        magazine.setCover(data.optString("cover"));
        magazine.setBestVersion(data.optString("bestVersion"));
        // With radix 16, a flag of "1A" becomes 26; a value that is not hex throws
        // NumberFormatException.
        if (data.has("flag")) {
            // flag is a hexadecimal state value
            magazine.setMagazineState(Integer.parseInt(data.optString("flag"),
                    16));
        }
        return magazine;
    }

}
