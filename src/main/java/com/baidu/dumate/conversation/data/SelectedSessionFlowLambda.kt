/*
 * Streams the state of one session to a collector, rebuilding its blocks from the messages on each
 * emission. A null id or an id with no session store yields a single default SessionState.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.model.presentation.IncrementalBlockBuilder
import com.baidu.dumate.store.UserLogicPrefs
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** 包装单个会话的状态流。 */
internal class SelectedSessionFlowLambda(
    private val workspaceStore: WorkspaceStore,
) {
    suspend operator fun invoke(
        collector: FlowCollector<SessionState>,
        sessionId: String?,
    ) {
        // The store is looked up once per call, so this flow never switches to a store registered
        // afterwards.
        val flow =
            sessionId?.let { id -> workspaceStore.sessionStores[id] }?.state
                ?: flowOf(SessionState())
        // The session's messages reach the UI as blocks: one per question, one per reply turn.
        val builder = IncrementalBlockBuilder()
        collector.emitAll(flow.map { state ->
            state.copy(blocks = builder.build(
                state.messages, state.isBusy, state.status == SessionStatus.RUNNING, state.modelThrottleInfo,
                state.throttleStatusLoaded, addPlaceholder = true, allowGuidance = UserLogicPrefs.isGuideToDesktopEnabled(),
            ))
        })
    }
}
