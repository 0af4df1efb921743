// Stand-in for the pyramid runtime's process helper (Baidu component SDK, not served): the current
// process name and whether it is the app's main process.
package com.baidu.pyramid.runtime.multiprocess;

import android.app.Application;
import android.os.Build;

public final class MultiProcessHelper {
    private MultiProcessHelper() {
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return MultiProcessInit.context != null ? MultiProcessInit.context.getPackageName() : null;
    }

    public static boolean isMainProcess() {
        String name = getProcessName();
        return MultiProcessInit.context == null || name == null
                || name.equals(MultiProcessInit.context.getPackageName());
    }
}
