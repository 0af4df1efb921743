// Stand-in for the searchbox config-update request body (Baidu SDK, not served): the local
// version per action that a listener adds.
package com.baidu.searchbox.net.update;

import org.json.JSONObject;

public class CommandPostData {
    private final JSONObject version = new JSONObject();

    public JSONObject getVersion() {
        return version;
    }
}
