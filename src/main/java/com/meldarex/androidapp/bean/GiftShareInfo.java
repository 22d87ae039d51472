/*
 * Parses a share payload from a JSON envelope of rs, msg and a result object holding share id,
 * picture URL, link, body and topic.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftShareInfo extends Entity {

    private long shareId;
    private String picUrl;
    private String shareUrl;
    private String shareBody;
    private String shareTopic;

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getShareBody() {
        return shareBody;
    }

    public void setShareBody(String shareBody) {
        this.shareBody = shareBody;
    }

    public String getShareTopic() {
        return shareTopic;
    }

    public void setShareTopic(String shareTopic) {
        this.shareTopic = shareTopic;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * For example, {"rs":1,"msg":"ok","result":{"shareId":5}} gives rs 1, msg "ok" and shareId 5,
     * with the other fields left null; when rs is not 1, only rs and msg are filled.
     */
    public static GiftShareInfo parser(String jsonString) {

        GiftShareInfo giftShareInfo = new GiftShareInfo();
        try {

            if (StringUtils.isEmpty(jsonString)) {

                giftShareInfo.setRs(JSON_ERROR);
            } else {

                JSONObject jsonObjectBase = new JSONObject(jsonString);

                int rs;
                String msg;

                rs = jsonObjectBase.has("rs") ? jsonObjectBase.getInt("rs") : JSON_ERROR;
                msg = jsonObjectBase.has("msg") ? jsonObjectBase.getString("msg") : null;

                giftShareInfo.setRs(rs);
                giftShareInfo.setMsg(msg);

                if (rs == JSON_SUCCESS) {

                    JSONObject jsonObjectResult;

                    // When rs is 1 but result is absent, this throws JSONException, so the catch
                    // below resets rs to -1 while keeping the msg already set.
                    jsonObjectResult = jsonObjectBase.getJSONObject("result");

                    if (jsonObjectResult.has("shareId")) {

                        giftShareInfo.setShareId(jsonObjectResult.getLong("shareId"));
                    }

                    if (jsonObjectResult.has("picUrl")) {

                        giftShareInfo.setPicUrl(jsonObjectResult.getString("picUrl"));
                    }

                    if (jsonObjectResult.has("shareUrl")) {

                        giftShareInfo.setShareUrl(jsonObjectResult.getString("shareUrl"));
                    }

                    if (jsonObjectResult.has("shareBody")) {

                        giftShareInfo.setShareBody(jsonObjectResult.getString("shareBody"));
                    }

                    if (jsonObjectResult.has("shareTopic")) {

                        giftShareInfo.setShareTopic(jsonObjectResult.getString("shareTopic"));
                    }
                }
            }
        } catch (JSONException e) {

            // Any parse failure, such as malformed JSON or a non-integer rs, ends with rs -1.
            giftShareInfo.setRs(JSON_ERROR);
        }
        return giftShareInfo;
    }
}
