package com.baidu.tzeditor.base.utils;

/** Short logging entry points; they write through AppLogger. */
public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        AppLogger.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        AppLogger.e(tag, msg);
    }
}
