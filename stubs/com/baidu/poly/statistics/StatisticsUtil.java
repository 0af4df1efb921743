// Stand-in for the Poly cashier SDK's statistics reporter (com.baidu.poly.statistics.StatisticsUtil). No statistics
// server is called: events are only written to the debug log.
package com.baidu.poly.statistics;

import android.util.Log;

public final class StatisticsUtil {
    private static final String TAG = "PolyStatistics";

    private StatisticsUtil() {}

    public static void report(StatisticsEvent event) {
        Log.d(TAG, "report " + event);
    }

    public static void record(StatisticsEvent event) {
        Log.d(TAG, "record " + event);
    }

    public static void addEvent(StatisticsEvent event) {
        Log.d(TAG, "add " + event);
    }

    public static void onEvent(StatisticsEvent event) {
        Log.d(TAG, "event " + event);
    }

    public static void onBizEvent(StatisticsEvent event) {
        Log.d(TAG, "biz " + event);
    }

    public static void flush(String type) {
        Log.d(TAG, "flush " + type);
    }

    public static void reportType(String type) {
        Log.d(TAG, "type " + type);
    }

    public static void reportCancel(String type) {
        Log.d(TAG, "cancel " + type);
    }
}
