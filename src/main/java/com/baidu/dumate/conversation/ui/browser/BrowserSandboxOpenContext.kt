/*
 * Holds the ids, takeover flag and entry point used to open a browser sandbox view; the trace id
 * and entrance default to null.
 */
package com.baidu.dumate.conversation.ui.browser

data class BrowserSandboxOpenContext(
    val requestId: String,
    val sessionId: String,
    val sandboxId: String?,
    val activeTakeover: Boolean,
    val source: Source,
    val traceId: String? = null,
    val upperEntrance: String? = null,
) {
    enum class Source { PREVIEW, TAKEOVER_CARD }
}
