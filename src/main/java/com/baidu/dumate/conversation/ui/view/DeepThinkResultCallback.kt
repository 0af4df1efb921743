/*
 * Session-resolved callback that reports success as a non-empty trace ID and ignores its first
 * argument.
 */
package com.baidu.dumate.conversation.ui.view

class DeepThinkResultCallback(
    private val onResult: (Boolean) -> Unit,
) : (String, String) -> Unit {
    override fun invoke(
        ignored: String,
        traceId: String,
    ) {
        onResult(traceId.isNotEmpty())
    }
}
