/*
 * Names the "getWallpaperList" service and returns null from the other three hooks, so no content
 * is sent; it adds no parsing method of its own.
 */
package cn.prirator.magazinegirl.request;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class GetWallPapersRequest extends BaseRequest {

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
        return "getWallpaperList";
    }

    @Override
    protected Object initContent() throws JSONException {
        return null;
    }

}
