/*
 * Passes the sessions list of each WorkspaceState downstream unchanged, once per upstream state,
 * even when the list has not changed.
 */
package com.baidu.dumate.conversation.data

import kotlinx.coroutines.flow.FlowCollector
import app.sandbox.SessionInfo

/** 将工作区状态转为列表并向下游传播。 */
internal class StateListMapCollector(
    private val downstream: FlowCollector<List<SessionInfo>>,
) : FlowCollector<WorkspaceStore.WorkspaceState> {
    override suspend fun emit(value: WorkspaceStore.WorkspaceState) {
        downstream.emit(value.sessions)
    }
}
