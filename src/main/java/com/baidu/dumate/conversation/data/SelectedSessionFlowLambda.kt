package com.baidu.dumate.conversation.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** 包装单个会话的状态流。 */
internal class SelectedSessionFlowLambda(
    private val workspaceStore: WorkspaceStore,
) {
    suspend operator fun invoke(
        collector: FlowCollector<SessionState>,
        sessionId: String?,
    ) {
        // A null id, or an id with no store, yields one default SessionState, after which the flow
        // completes.
        val flow =
            sessionId?.let { id -> workspaceStore.sessionStores[id] }?.state
                ?: flowOf(SessionState())
        collector.emitAll(flow)
    }
}
