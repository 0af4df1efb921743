// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its run-mode state;
// the active mode is set by its plug-ins, which this build does not have.
package com.baidu.sofire.m;

import com.baidu.sofire.ac.DeviceInfoCallback;

public final class RunModeChecker {
    public static DeviceInfoCallback deviceInfoCallback;

    private RunModeChecker() {
    }

    public static boolean isActive() {
        return false;
    }
}
