// Stand-in for the Poly cashier SDK's page-timing statistics (com.baidu.poly.statistics.PageStatistics). No statistics
// server is called: marks are only written to the debug log.
package com.baidu.poly.statistics;

import android.util.Log;

public final class PageStatistics {
    private static final String TAG = "PolyStatistics";

    private PageStatistics() {}

    public static void recordStart(String page, long timeMs) {
        Log.d(TAG, "start " + page + " " + timeMs);
    }

    public static void recordPage(String page) {
        Log.d(TAG, "page " + page);
    }

    public static void recordEvent(String event) {
        Log.d(TAG, "page event " + event);
    }

    public static void flush() {
    }
}
