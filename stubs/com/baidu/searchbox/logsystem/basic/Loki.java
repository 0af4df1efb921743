// Stand-in for the searchbox crash/log system "Loki" (Baidu SDK, not served). No Loki service
// process exists in this build and no crash log is collected or uploaded.
package com.baidu.searchbox.logsystem.basic;

import android.content.Context;

public final class Loki {
    private Loki() {
    }

    public static boolean isLokiService(String processName) {
        return false;
    }

    public static void initService() {
    }

    public static void init(Context context) {
    }

    public static void initNative(Context context) {
    }
}
