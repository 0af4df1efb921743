// Stand-in for the searchbox config-update listener base (Baidu SDK, not served): a listener that
// reports its local version and applies a JSON command. Nothing polls the update server in this build.
package com.baidu.searchbox.net.update.v2;

import android.content.Context;

import com.baidu.searchbox.net.update.CommandPostData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONObjectCommandListener {
    public abstract void addPostData(Context context, String preset, String action, CommandPostData postData)
            throws JSONException;

    public abstract boolean executeCommand(Context context, String preset, String action, ActionData<JSONObject> ad);

    public abstract String getLocalVersion(Context context, String preset, String action);
}
