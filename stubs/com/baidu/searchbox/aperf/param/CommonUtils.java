// Stand-in for the searchbox performance SDK's parameter helpers (Baidu SDK, not served): a log id,
// the process bitness and its open file-descriptor count.
package com.baidu.searchbox.aperf.param;

import android.os.Process;

import java.io.File;
import java.util.UUID;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static String getLogId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean is64Bit() {
        return Process.is64Bit();
    }

    public static int getCurrentFdSize() {
        String[] fds = new File("/proc/self/fd").list();
        return fds == null ? 0 : fds.length;
    }
}
