// Stand-in for the searchbox "united scheme" helpers (Baidu SDK, not served): read the "params"
// JSON of a scheme, build the {status, message, data} callback JSON and hand it to the callback.
package com.baidu.searchbox.unitedscheme.utils;

import android.text.TextUtils;

import com.baidu.searchbox.unitedscheme.CallbackHandler;
import com.baidu.searchbox.unitedscheme.UnitedSchemeEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnitedSchemeUtility {
    private UnitedSchemeUtility() {
    }

    public static JSONObject optParamsAsJo(UnitedSchemeEntity entity) {
        String params = entity == null ? null : entity.getParam("params");
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject wrapCallbackParams(int status) {
        return wrapCallbackParams(null, status, null);
    }

    public static JSONObject wrapCallbackParams(JSONObject data, int status) {
        return wrapCallbackParams(data, status, null);
    }

    public static JSONObject wrapCallbackParams(JSONObject data, int status, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", String.valueOf(status));
            if (message != null) {
                json.put("message", message);
            }
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            // Only string keys and JSON values are put: not reached.
        }
        return json;
    }

    /** Leaves the result on the entity and sends it to the "cb" named in the scheme's params. */
    public static void callCallback(CallbackHandler handler, UnitedSchemeEntity entity, JSONObject result) {
        if (entity != null) {
            entity.result = result;
        }
        JSONObject params = optParamsAsJo(entity);
        String callback = params == null ? null : params.optString("cb");
        if (handler != null && !TextUtils.isEmpty(callback)) {
            handler.handleSchemeDispatchCallback(callback, result.toString());
        }
    }
}
