// Stand-in for the Poly cashier SDK's worker pool (com.baidu.poly.thread.ThreadPoolUtil).
package com.baidu.poly.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadPoolUtil() {}

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
