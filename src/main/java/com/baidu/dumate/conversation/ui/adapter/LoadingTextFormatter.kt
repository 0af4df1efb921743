package com.baidu.dumate.conversation.ui.adapter

import android.os.SystemClock

/** The bottom loading text: the label and the whole seconds since loading started, e.g. "思考中 12s". */
internal object LoadingTextFormatter {
    fun format(label: String, startTime: Long): String {
        val seconds = ((SystemClock.uptimeMillis() - startTime) / 1000L).coerceAtLeast(0L)
        return "$label ${seconds}s"
    }
}
