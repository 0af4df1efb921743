/*
 * Relays session store updates into the workspace's session events flow and keeps collecting until
 * the coroutine is cancelled.
 */
package com.baidu.dumate.conversation.data

class CollectStatusLambda(
    private val sessionStore: SessionStore,
    private val workspace: WorkspaceStore,
) {
    suspend operator fun invoke(): Nothing =
        sessionStore.updates.collect(StatusCollector(workspace))
}
