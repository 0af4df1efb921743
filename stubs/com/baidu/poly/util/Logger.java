// Stand-in for the Poly cashier SDK's logger (com.baidu.poly.util.Logger): writes to android.util.Log.
package com.baidu.poly.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "PolyCashier";

    private Logger() {}

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
