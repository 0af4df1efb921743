package com.baidu.tzeditor.base.utils;

import android.os.SystemClock;

/** Drops repeated taps: a click within 500 ms of the last accepted one counts as fast. */
public final class ClickUtils {

    private static final long MIN_INTERVAL_MS = 500;

    private static long sLastClickTime;

    private ClickUtils() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
