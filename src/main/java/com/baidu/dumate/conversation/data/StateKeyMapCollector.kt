/*
 * Forwards each WorkspaceState downstream as its activeSessionId. Repeated ids are not filtered
 * out.
 */
package com.baidu.dumate.conversation.data

import kotlinx.coroutines.flow.FlowCollector

/** 将工作区状态转换为活动会话 id 并向下游传播。 */
internal class StateKeyMapCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<WorkspaceStore.WorkspaceState> {
    override suspend fun emit(value: WorkspaceStore.WorkspaceState) {
        downstream.emit(value.activeSessionId)
    }
}
