/*
 * Sends a like or unlike for one item to the "like" service. The JSON content holds the type, the
 * id and an isLike flag. The outcome is reported as the base request's success flag and message in
 * a ResultInfo.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.ResultInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeRequest extends BaseRequest {

    private String mType;
    private String mID;
    private boolean isLike;

    public LikeRequest(String type, String id, boolean isLike) {
        this.mType = type;
        this.mID = id;
        this.isLike = isLike;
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
        return "like";
    }

    @Override
    protected Object initContent() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("type", mType);
        request.put("id", mID);
        // The boolean is sent as the integer 1 or 0, not as true or false.
        if(isLike){
            request.put("isLike", 1);
        }else{
            request.put("isLike", 0);
        }
        return request;
    }

    /**
     * Never returns null and never reads the data object, so the returned ResultInfo carries only
     * the success flag and message, with no info value.
     */
    public ResultInfo<String> getInfo() {
        ResultInfo<String> info = new ResultInfo<String>();
        info.setSuccess(success());
        info.setFailInfo(getMessage());
        return info;
    }
}
