// Stand-in for the sofire security SDK's host entry (Baidu security SDK, not served). Its work is
// done by native plug-ins that this build does not have: calls return no result and the device
// fingerprint is empty.
package com.baidu.sofire.ac;

import android.content.Context;

public final class FH {
    private FH() {
    }

    public static Object callSync(int pluginId, String method, Class<?>[] paramTypes, Object... params) {
        return null;
    }

    public static String gzfi(Context context, String key, int flags) {
        return "";
    }
}
