// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the device token,
// which its native plug-ins make; this build has none, so the token is empty.
package com.baidu.sofire.m;

import android.content.Context;

public final class DeviceKeyProvider {
    public static int mode;

    private DeviceKeyProvider() {
    }

    public static String getToken(Context context) {
        return "";
    }
}
