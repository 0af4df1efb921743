/*
 * Parses a JSON message from page script into an action name and a list of string parameters for
 * an interpreter to handle.
 */
package com.baidu.validation.js;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.LogUtil;

public class JsAction {
    private String name;
    private final List<String> params = new ArrayList<>();

    /**
     * {"action":{"name":"...","params":["..."]}}
     */
    public static JsAction parse(String messageJson) {
        // Null or empty input and malformed JSON both return null, so callers need a null check.
        if (TextUtils.isEmpty(messageJson)) return null;
        try {
            JSONObject messageJsonObject = new JSONObject(messageJson);
            JsAction jsAction = new JsAction();
            JSONObject actionObject = messageJsonObject.optJSONObject("action");
            // A message without an "action" object still yields a JsAction, with a null name and
            // no params.
            if (actionObject != null) {
                jsAction.name = actionObject.optString("name");
                JSONArray paramsArray = actionObject.optJSONArray("params");
                if (paramsArray != null) {
                    for (int i = 0; i < paramsArray.length(); i++) {
                        // optString turns non-string entries into strings, so [1,"b"] becomes "1"
                        // and "b".
                        jsAction.params.add(paramsArray.optString(i));
                    }
                }
            }
            return jsAction;
        } catch (JSONException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * Never null; empty when the message had no params.
     */
    public List<String> getParams() {
        return params;
    }

    public String getName() {
        return name;
    }
}
