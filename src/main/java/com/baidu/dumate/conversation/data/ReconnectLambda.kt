/*
 * Asks the workspace to reconnect the held session store, always with force set to false.
 */
package com.baidu.dumate.conversation.data

class ReconnectLambda(
    private val workspace: WorkspaceStore,
    private val sessionStore: SessionStore,
) {
    suspend operator fun invoke() {
        workspace.reconnect(sessionStore, force = false)
    }
}
