package com.baidu.tzeditor.base.utils;

import java.util.concurrent.ExecutorService;

/** Background work for the photo preview; shares ExecutorUtils' pool. */
public final class ThreadPoolUtils {

    private ThreadPoolUtils() {
    }

    public static ExecutorService getExecutor() {
        return ExecutorUtils.getExecutor();
    }
}
