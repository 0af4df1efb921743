// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the OAID cache
// and its wait settings. No OAID is available in this build.
package com.baidu.sofire.m;

import android.content.Context;

public final class OaidProvider {
    public static Object state;
    public static final Object waitLock = new Object();
    public static Long timeoutMillis = 2000L;

    private OaidProvider() {
    }

    public static String getOaid(Context context) {
        return "";
    }
}
