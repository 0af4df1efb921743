package bootstrap

import android.content.Context
import crash.UncaughtExceptionHandler

/**
 * Runs at the end of start-up. SDKs set up in between may have put their own default handler in
 * front; the app's handler is then installed again, chaining to theirs.
 */
object CrashHandlerInstaller {

    @JvmStatic
    fun install(context: Context) {
        UncaughtExceptionHandler.install(context)
    }
}
