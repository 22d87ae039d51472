/*
 * Parses a JSON envelope whose result object may carry a uno string, along with the usual rs and
 * msg.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UNOInfo extends Entity {

    private String uno;

    public String getUno() {
        return uno;
    }

    public void setUno(String uno) {
        this.uno = uno;
    }

    public static UNOInfo parser(String jsonString) {

        UNOInfo unoInfo = new UNOInfo();
        try {

            if (StringUtils.isEmpty(jsonString)) {

                unoInfo.setRs(JSON_ERROR);
            } else {

                JSONObject jsonObjectBase = new JSONObject(jsonString);

                int rs;
                String msg;

                rs = jsonObjectBase.has("rs") ? jsonObjectBase.getInt("rs") : JSON_ERROR;
                msg = jsonObjectBase.has("msg") ? jsonObjectBase.getString("msg") : null;

                unoInfo.setRs(rs);
                unoInfo.setMsg(msg);

                // The result body is read only on rs 1; any other status leaves uno null.
                if (rs == JSON_SUCCESS) {

                    JSONObject jsonObjectResult;

                    // Unlike GiftShareInfo, a missing result is checked here, so {"rs":1} keeps rs
                    // 1 with uno null instead of turning into -1.
                    if (jsonObjectBase.has("result")) {

                        jsonObjectResult = jsonObjectBase.getJSONObject("result");

                        if (jsonObjectResult.has("uno")) {

                            unoInfo.setUno(jsonObjectResult.getString("uno"));
                        }
                    }
                }
            }
        } catch (JSONException e) {

            // Malformed JSON or a non-integer rs ends as rs -1.
            unoInfo.setRs(JSON_ERROR);
        }
        return unoInfo;
    }
}
