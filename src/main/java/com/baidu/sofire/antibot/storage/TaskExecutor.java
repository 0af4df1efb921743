/*
 * Lazily created thread pool used by TokenManager to run report tasks off the caller's thread. It
 * sizes itself from the CPU count, queues up to 100 tasks, rejects tasks beyond that with an
 * exception, and lets even core threads die after 10 idle seconds.
 */
package com.baidu.sofire.antibot.storage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * run periodical task within the threadPool
 */
public class TaskExecutor {
    public static final int coreCount = Runtime.getRuntime().availableProcessors();
    public static volatile TaskExecutor instance = null;

    public BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(100);
    public ThreadPoolExecutor executor;

    public TaskExecutor() {
        // Example: 8 CPUs give a core size of 8 and a maximum of 17; 2 CPUs give 4 and 5.
        int coreSize = Math.max(4, coreCount);
        int maxSize = Math.max(coreSize, coreCount * 2 + 1);
        // Threads beyond the core size are only created once the 100-slot queue is full.
        executor = new ThreadPoolExecutor(coreSize, maxSize,
                10, TimeUnit.SECONDS,
                workQueue,
                new NamedThreadFactory("sofire_antibot_pool_thread_", Thread.MAX_PRIORITY - 5),
                new ThreadPoolExecutor.AbortPolicy());
        // Lets idle core threads exit, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static class NamedThreadFactory implements ThreadFactory {

        public final AtomicInteger threadNumber = new AtomicInteger(1);

        public final String namePrefix;

        public final int priority;

        public NamedThreadFactory(String prefix, int priority) {
            this.namePrefix = prefix;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
            // Non-daemon threads keep the process alive while a task is still running.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            // MAX_PRIORITY - 5 is 5, the normal thread priority.
            t.setPriority(priority);
            return t;
        }
    }
}
