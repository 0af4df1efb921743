package device

import android.os.SystemClock

/** Drops repeated taps: a click within intervalMs of the last accepted one is not allowed. */
object ClickThrottle {

    private var lastClickTime = 0L

    @JvmStatic
    @Synchronized
    fun isClickAllowed(intervalMs: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMs) {
            return false
        }
        lastClickTime = now
        return true
    }
}
