package app.dialog

import com.baidu.tzeditor.base.utils.AppLogger

/** Log of the moment (dazi) publish flow, written through the app's logger. */
object DaziLogger {
    fun info(tag: String, msg: String) {
        AppLogger.info(tag, msg)
    }

    fun error(tag: String, msg: String) {
        AppLogger.error(tag, msg)
    }
}
