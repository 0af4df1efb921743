/*
 * Refreshes the session store's messages, logging and swallowing any failure so a reconcile pass
 * does not throw.
 */
package com.baidu.dumate.conversation.data

import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.CancellationException

class ReconcileMessagesLambda(
    private val sessionStore: SessionStore,
) {
    suspend operator fun invoke() {
        try {
            sessionStore.refreshMessages()
        } catch (t: Throwable) {
            // Cancellation is rethrown so cancelling the coroutine still stops it instead of being
            // logged.
            if (t is CancellationException) throw t
            AppLogger.warn("WorkspaceStore", "reconcile messages failed: ${t.message}")
        }
    }
}
