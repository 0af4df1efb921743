package logging

import com.baidu.tzeditor.base.utils.AppLogger

/** Debug traces of the painter and table code; written only while debug logging is on. */
object DebugLog {

    private const val TAG = "Logger2"

    @JvmStatic
    fun log(msg: String) {
        AppLogger.debug(TAG, msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String) {
        AppLogger.debug(tag, msg)
    }
}
