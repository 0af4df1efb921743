// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its helpers. Events
// go to Baidu's security server, which this build does not call; no key pair exists.
package com.baidu.sofire.m;

import android.content.Context;

import java.util.Map;

public final class SdkUtils {
    private SdkUtils() {
    }

    public static String resolveClassName(String name) {
        return name;
    }

    public static void sendEvent(Context context, String eid, Map<String, Object> data, boolean useNativeToken) {
    }

    public static String[] getKeyPair(Context context) {
        return new String[0];
    }
}
