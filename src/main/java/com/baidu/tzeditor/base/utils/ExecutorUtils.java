/*
 * Holds one cached thread pool and one main-looper Handler as process-wide singletons. Each getter
 * returns one of these two instances, so work sent through any alias shares the same threads.
 */
package com.baidu.tzeditor.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared background executor and main-thread handler. */
public final class ExecutorUtils {

    /**
     * A cached pool creates threads on demand and reuses idle ones, with no bound on how many run
     * at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runnables posted to this handler run on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ExecutorUtils() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getDefaultExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getBackgroundExecutor() {
        return EXECUTOR;
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static Handler mainHandler() {
        return MAIN_HANDLER;
    }
}
