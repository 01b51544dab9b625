/*
 * Sends {"id": id} to the "getInfoByID" service and offers two ways to read the data object in the
 * reply. getID pulls out only its "content" string. getContent maps the full set of display and
 * sharing fields into a ContentInfo.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.ContentInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFragmentContentUrlRequest extends BaseRequest {

    private String id;

    public GetFragmentContentUrlRequest(String id) {
        this.id = id;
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
        return "getInfoByID";
    }

    @Override
    protected Object initContent() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("id", id);
        return request;
    }

    /**
     * Returns null when there is no data or "content" is missing; in that case the JSONException
     * is printed and swallowed. A non-string "content" value would instead throw
     * ClassCastException from the cast.
     */
    public String getID() {
        JSONObject data = getData();
        if (data != null) {
            try {
                return (String) data.get("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a missing or empty data object, and any absent field becomes "" through
     * optString. "fullcontent" fills the body, while "content" and "image" fill the share text and
     * share image.
     */
    public ContentInfo getContent() {
        ContentInfo info = null;
        JSONObject data = getData();
        if (data != null && data.length() > 0) {
            info = new ContentInfo();
            info.setContent(data.optString("fullcontent"));
            info.setShareImage(data.optString("image"));
            info.setShareContent(data.optString("content"));
            info.setId(data.optString("id"));
            info.setIsLike(data.optString("isLike"));
            info.setPartnerId(data.optString("partnerId"));
            info.setThumb(data.optString("thumb"));
            info.setTitle(data.optString("title"));
            return info;
        }
        return null;
    }
}
