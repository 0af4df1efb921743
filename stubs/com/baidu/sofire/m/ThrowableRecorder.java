// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its recorded errors.
package com.baidu.sofire.m;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ThrowableRecorder {
    public static boolean enabled;
    public static final Map<Long, Throwable> globalErrors = new ConcurrentHashMap<>();
    public static final Map<Long, Throwable> internalErrors = new ConcurrentHashMap<>();

    private ThrowableRecorder() {
    }
}
