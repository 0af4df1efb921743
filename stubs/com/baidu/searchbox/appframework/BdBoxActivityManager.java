// Stand-in for the searchbox app framework's activity tracker (Baidu SDK, not served): whether this
// process is in the foreground, as Android reports it.
package com.baidu.searchbox.appframework;

import android.app.ActivityManager;

public final class BdBoxActivityManager {
    private BdBoxActivityManager() {
    }

    public static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
