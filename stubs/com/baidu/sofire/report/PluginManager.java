// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the plug-in
// manager. The SDK downloads and loads native plug-ins; this build has none, so none is enabled or
// found and no instance exists until getInstance is called.
package com.baidu.sofire.report;

import android.content.Context;

import com.baidu.sofire.core.ApkInfo;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    public static PluginManager instance;
    public final Map<String, ApkInfo> apkInfoMap = new HashMap<>();

    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return false;
    }

    public ApkInfo getApkInfo(String key) {
        return apkInfoMap.get(key);
    }

    public void registerReceiver(ReceiverRegistration registration) {
    }

    public void unregisterReceiver(ReceiverRegistration registration) {
    }
}
