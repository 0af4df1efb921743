// Stand-in for the searchbox "united scheme" request (Baidu SDK, not served): one scheme URI, its
// query parameters, and the result the dispatcher leaves on it.
package com.baidu.searchbox.unitedscheme;

import android.net.Uri;

import org.json.JSONObject;

public class UnitedSchemeEntity {
    private final Uri uri;
    public JSONObject result;

    public UnitedSchemeEntity(Uri uri) {
        this.uri = uri;
    }

    /** The action the URI names: its last path segment. */
    public String getPath(boolean keepCase) {
        String path = uri.getLastPathSegment();
        return path == null || keepCase ? path : path.toLowerCase();
    }

    public String getParam(String key) {
        return uri.getQueryParameter(key);
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }
}
