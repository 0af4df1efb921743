package crash

import android.content.Context
import android.os.Process
import android.util.Log

/**
 * Logs an uncaught exception with its thread, then hands it to the handler that was installed
 * before. With no earlier handler the process is killed, as the platform would do.
 */
class UncaughtExceptionHandler private constructor(
    private val previous: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            Log.e(TAG, "uncaught exception in thread ${thread.name}", throwable)
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable)
            } else {
                Process.killProcess(Process.myPid())
            }
        }
    }

    companion object {
        private const val TAG = "UncaughtException"

        /** Installs a new handler in front of the current default one, unless it is already there. */
        @JvmStatic
        fun install(context: Context) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            if (current is UncaughtExceptionHandler) return
            Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionHandler(current))
        }
    }
}
