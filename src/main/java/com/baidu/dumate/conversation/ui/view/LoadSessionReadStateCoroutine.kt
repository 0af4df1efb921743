/*
 * Suspending block that loads the stored per-message flags for one session, keyed by string, and
 * returns them unchanged.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.data.local.DispatchLocalStore
import kotlinx.coroutines.CoroutineScope

internal class LoadSessionReadStateCoroutine(
    private val sessionId: String,
) : suspend (CoroutineScope) -> Map<String, Boolean> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, Boolean> {
        return DispatchLocalStore.getMessageFlags(sessionId)
    }
}
