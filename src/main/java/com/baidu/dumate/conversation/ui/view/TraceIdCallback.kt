/*
 * Session-resolved callback that reports true only when the trace ID is non-empty and ignores its
 * first argument.
 */
package com.baidu.dumate.conversation.ui.view

class TraceIdCallback(
    private val onResult: (Boolean) -> Unit,
) : (String, String) -> Unit {
    override fun invoke(
        ignored: String,
        traceId: String,
    ) {
        onResult(traceId.isNotEmpty())
    }
}
