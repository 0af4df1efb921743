/*
 * Writes one SAPI-tagged info log line for each login outcome, through the single instance the
 * private constructor allows. A success line also records whether the login began from the guide.
 */
package tracker

import com.baidu.tzeditor.base.utils.AppLogger

/** Logs the outcome of each login started through LoginManager.startLogin. */
class LoginResultTracker private constructor() {

    fun onLoginSuccess(fromGuide: Boolean) {
        AppLogger.i("SAPI", "login result: success, fromGuide=$fromGuide")
    }

    fun onLoginFailure() {
        AppLogger.i("SAPI", "login result: failure")
    }

    companion object {
        private val INSTANCE = LoginResultTracker()

        @JvmStatic
        fun getInstance(): LoginResultTracker = INSTANCE
    }
}
