/*
 * Parses only the rs and msg envelope of a JSON response, for calls whose reply carries no result
 * body.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends Entity {

    public static Result parser(String jsonString) {

        Result result = new Result();
        try {

            if (StringUtils.isEmpty(jsonString)) {

                result.setRs(JSON_ERROR);
            } else {

                JSONObject jsonObjectBase = new JSONObject(jsonString);

                int rs;
                String msg;
                // A missing rs gives -1. A malformed body or a non-integer rs throws, and the
                // catch then sets -1 with msg left null.
                rs = jsonObjectBase.has("rs") ? jsonObjectBase.getInt("rs") : JSON_ERROR;
                msg = jsonObjectBase.has("msg") ? jsonObjectBase.getString("msg") : null;

                result.setRs(rs);
                result.setMsg(msg);
            }
        } catch (JSONException e) {

            result.setRs(JSON_ERROR);
        }
        return result;
    }
}
