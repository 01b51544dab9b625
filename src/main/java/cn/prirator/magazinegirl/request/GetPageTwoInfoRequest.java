/*
 * Calls the "FrontCoverContent" service with no content and maps the reply into a PageTwoInfo. The
 * result holds four thumbnail and headline pairs (news, feature, magazine, wallpaper) plus an
 * array of background image URLs.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.PageTwoInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPageTwoInfoRequest extends BaseRequest {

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
        return "FrontCoverContent";
    }

    @Override
    protected Object initContent() throws JSONException {
        return null;
    }

    /**
     * Returns null unless success() is true and getData is non-null; any headline or thumbnail
     * missing from the reply becomes "".
     */
    public PageTwoInfo getPageTwoInfo() {
        PageTwoInfo pageInfo = null;
        JSONObject json = getData();
        if (success() && json != null) {
            pageInfo = new PageTwoInfo();
            pageInfo.newIcon = json.optString("newsThumbnail");
            pageInfo.newContent = json.optString("newsHeadline");
            pageInfo.collectionIcon = json.optString("featureThumbnail");
            pageInfo.collectionContent = json.optString("featureHeadline");
            pageInfo.magazineIcon = json.optString("magThumbnail");
            pageInfo.magazineContent = json.optString("magHeadline");
            pageInfo.wallPaperIcon = json.optString("wallpaperThumbnail");
            pageInfo.wallPaperContent = json.optString("wallpaperHeadline");
            // When "4InchBgImage" is missing, pageTwoBack is left as PageTwoInfo initialised it.
            JSONObject innerJson = json.optJSONObject("4InchBgImage");
            if (innerJson != null) {
                int count = innerJson.optInt("count");
                JSONArray jsonArray = innerJson.optJSONArray("images");
                int available = jsonArray != null ? jsonArray.length() : 0;
                // The length is count, clamped between zero and the number of images actually
                // sent. Count 5 with 3 images gives 3, count -1 gives 0, and a missing "images"
                // array gives 0.
                String[] pageback = new String[Math.max(0, Math.min(count, available))];
                if (jsonArray != null) {
                    for (int i = 0; i < pageback.length; i++) {
                        pageback[i] = jsonArray.optString(i);
                    }
                }
                pageInfo.pageTwoBack = pageback;
            }
        }
        return pageInfo;
    }

}
