/*
 * Collects session events and re-emits each value unchanged on the workspace session events flow,
 * in arrival order.
 */
package com.baidu.dumate.conversation.data

import kotlinx.coroutines.flow.FlowCollector
import app.sandbox.SessionEvent

class StatusCollector(
    private val workspace: WorkspaceStore,
) : FlowCollector<SessionEvent> {
    override suspend fun emit(value: SessionEvent) {
        workspace.sessionEvents.emit(value)
    }
}
