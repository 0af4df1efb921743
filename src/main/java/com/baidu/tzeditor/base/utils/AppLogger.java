/*
 * Static logging entry points with many alias names. They all reach one of four Log calls:
 * verbose, debug, info, or error, with warn alongside. One process-wide flag gates only verbose
 * and debug. The singleton exists so setDebug can be called on an instance, but it changes the
 * shared static flag.
 */
package com.baidu.tzeditor.base.utils;

import android.util.Log;

/**
 * The app's logger. Every level writes through android.util.Log; verbose and debug lines are
 * written only while debug logging is on (see {@link #setDebug}).
 */
public final class AppLogger {

    private static final AppLogger INSTANCE = new AppLogger();

    /**
     * volatile so a change made by setDebug on one thread is seen by log calls on other threads.
     */
    private static volatile boolean sDebug = false;

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Although this is an instance method, it sets the static flag, so it affects every caller of
     * v and debug.
     */
    public void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void v(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * The single info-level path; info, log, l, logInfo, logAll and notice all end here and are
     * always written, whatever the debug flag.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * With no tag, "AppLogger" is used as the tag.
     */
    public static void info(String msg) {
        info("AppLogger", msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void l(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void logAll(String tag, String msg) {
        i(tag, msg);
    }

    public static void notice(String tag, String msg) {
        i(tag, msg);
    }

    /**
     * Warnings are always written; warn forwards here.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Passing the throwable makes Log append its stack trace after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
