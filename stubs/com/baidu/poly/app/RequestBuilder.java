// Stand-in for the Poly cashier SDK's request-body builder (com.baidu.poly.app.RequestBuilder): parameters and form
// fields as a JSON body, with its headers.
package com.baidu.poly.app;

import android.os.Bundle;

import com.baidu.poly.http.Forms;
import com.baidu.poly.http.Headers;
import com.baidu.poly.util.param.PolyParam;

import org.json.JSONObject;

import java.util.Map;

public final class RequestBuilder {
    private RequestBuilder() {}

    public static String buildParamBody(PolyParam param) {
        JSONObject json = new JSONObject();
        Bundle params = param == null ? null : param.getUserParams();
        if (params != null) {
            for (String key : params.keySet()) {
                put(json, key, params.get(key));
            }
        }
        return json.toString();
    }

    public static String buildFormBody(Forms forms) {
        JSONObject json = new JSONObject();
        if (forms != null) {
            for (Map.Entry<String, String> e : forms.map().entrySet()) {
                put(json, e.getKey(), e.getValue());
            }
        }
        return json.toString();
    }

    public static Headers buildHeaders(String body) {
        Headers headers = new Headers();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
        } catch (Exception ignored) {
            // Strings are always accepted.
        }
    }
}
