/*
 * Starts two child coroutines in the given scope. One runs ReconcileMessagesLambda for the session
 * store and the other runs ReconnectLambda.
 */
package com.baidu.dumate.conversation.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 在给定作用域中为会话存储启动两个子协程。 */
internal class WorkspaceStoreStartLaunch(
    private val sessionStore: SessionStore,
    private val workspaceStore: WorkspaceStore,
) {
    suspend operator fun invoke(scope: CoroutineScope): Job {
        scope.launch { ReconcileMessagesLambda(sessionStore)() }
        // Only the reconnect job is returned, so the reconcile job ends only when the scope is
        // cancelled or it finishes.
        return scope.launch { ReconnectLambda(workspaceStore, sessionStore)() }
    }
}
