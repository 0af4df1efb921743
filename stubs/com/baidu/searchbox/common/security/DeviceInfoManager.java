// Stand-in for the searchbox security SDK's device-info manager (Baidu SDK, not served). The SDK
// collects device identifiers for its servers; this stand-in collects nothing.
package com.baidu.searchbox.common.security;

import android.content.Context;

public final class DeviceInfoManager {
    private DeviceInfoManager() {
    }

    public static void setContextAndIPC(Context context, boolean ipc) {
    }

    public static void readMappingCache(Context context) {
    }

    public static void init(int flags) {
    }
}
