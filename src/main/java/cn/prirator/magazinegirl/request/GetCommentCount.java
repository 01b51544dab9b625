/*
 * Asks the "comment/getCommentCount" service for the comment count of one id, sending {"id": ...}
 * as JSON content. The reply's count is wrapped, together with the base request's success flag and
 * message, in a ResultInfo.
 */
package cn.prirator.magazinegirl.request;

import cn.prirator.magazinegirl.model.ResultInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentCount extends BaseRequest {

    private String mID;

    public GetCommentCount(String id) {
        mID = id;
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
        return "comment/getCommentCount";
    }

    @Override
    protected Object initContent() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("id", mID);
        return request;
    }

    /**
     * Returns null when getData yields nothing. Otherwise optInt makes a missing or non-numeric
     * "count" come out as 0, so a ResultInfo with 0 does not by itself mean the call succeeded;
     * check its success flag.
     */
    public ResultInfo<Integer> getCount() {
        ResultInfo<Integer> info = null;
        JSONObject data = this.getData();
        if (data == null) {
            return null;
        } else {
            info = new ResultInfo<Integer>();
            info.setSuccess(success());
            info.setFailInfo(getMessage());
        }
        int count = data.optInt("count");
        info.setInfo(count);
        return info;
    }
}
