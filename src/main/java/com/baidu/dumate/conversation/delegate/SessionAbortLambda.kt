/*
 * Aborts one session through a new SessionService and closes the optional trace span. The
 * conversation is marked as no longer running only when the abort reports success.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.otel.TracedSpan
import com.baidu.dumate.request.SessionService
import kotlinx.coroutines.CoroutineScope

internal class SessionAbortLambda(
    private val sid: String,
    private val abortSpan: TracedSpan?,
    private val delegate: H5ChatDelegate,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception counts as a failed abort: it is recorded on the span, and the running
        // state stays as it was.
        val success = try {
            SessionService().abortSession(sid)
        } catch (e: Exception) {
            abortSpan?.recordError(e, "session_abort_error")
            false
        }
        // The span ends on both the success path and the failure path.
        abortSpan?.end()
        if (success) {
            delegate.inputViewOf()?.setConversationRunning(false)
        }
    }
}
