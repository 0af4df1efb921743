// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the device
// signature, made by its native plug-ins; empty in this build.
package com.baidu.sofire.m;

import android.content.Context;

public final class DeviceSignature {
    private DeviceSignature() {
    }

    public static String get(Context context) {
        return "";
    }
}
