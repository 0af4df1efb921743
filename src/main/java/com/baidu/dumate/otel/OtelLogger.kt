package com.baidu.dumate.otel

import android.util.Log

/** The tracing layer's own log lines, written to logcat under the caller's tag. */
internal object OtelLogger {

    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }

    fun e(tag: String, msg: String, t: Throwable? = null) = error(tag, msg, t)
}
