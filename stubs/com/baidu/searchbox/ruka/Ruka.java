// Stand-in for the searchbox performance monitor "Ruka" (ANR, looper and block monitors; Baidu
// SDK, not served). The monitors are not started.
package com.baidu.searchbox.ruka;

import android.content.Context;

public final class Ruka {
    private Ruka() {
    }

    public static void startAnrMonitor(Context context) {
    }

    public static void startLooperMonitor(Context context) {
    }

    public static void startBlockMonitor(Context context) {
    }
}
