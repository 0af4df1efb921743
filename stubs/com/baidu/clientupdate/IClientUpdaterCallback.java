// Stand-in for the Baidu client-update SDK's check callback (Baidu SDK, not served).
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

public interface IClientUpdaterCallback {
    void onCompleted(ClientUpdateInfo info, RuleInfo rules);

    void onError(JSONObject errorInfo);

    void onException(JSONObject errInfo);

    void onFetched(JSONObject resp);
}
