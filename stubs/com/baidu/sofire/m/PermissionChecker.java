// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its permission
// check, which serves its native plug-ins; without them it answers "not granted".
package com.baidu.sofire.m;

import android.content.Context;

public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean check(Context context) {
        return false;
    }
}
