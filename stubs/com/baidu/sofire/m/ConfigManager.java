// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its task runner.
package com.baidu.sofire.m;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConfigManager {
    private static ConfigManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sofire-config");
        thread.setDaemon(true);
        return thread;
    });

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }
}
