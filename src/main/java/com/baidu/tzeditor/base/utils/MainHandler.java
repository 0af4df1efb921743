package com.baidu.tzeditor.base.utils;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler, and whether the caller runs on the main thread. */
public final class MainHandler {

    private MainHandler() {
    }

    public static Handler getHandler() {
        return ExecutorUtils.getMainHandler();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
