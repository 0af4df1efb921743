// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the plug-in
// reporter. No plug-in runs in this build: there is no instance, so callers take their "not
// running" paths, and an instance made by getInstance has nothing to run or call.
package com.baidu.sofire.report;

import android.content.Context;
import android.util.Pair;

public class Reporter {
    public static Reporter instance;
    public static Context context;
    public static int runState;

    public static synchronized Reporter getInstance(Context ctx) {
        if (instance == null) {
            context = ctx;
            instance = new Reporter();
        }
        return instance;
    }

    public void execute() {
    }

    public Pair<Integer, Object> callMethod(int sid, String method, Class<?>[] paramTypes, Object... params) {
        return new Pair<>(4, null);
    }

    public void removePlugin(String key) {
    }
}
