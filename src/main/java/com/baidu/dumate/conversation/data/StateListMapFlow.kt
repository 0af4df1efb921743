/*
 * Flow of the session list. Each collect call collects upstream through a new
 * StateListMapCollector, so every WorkspaceState yields its sessions list downstream.
 */
package com.baidu.dumate.conversation.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.sandbox.SessionInfo

/** 将状态流中的列表映射到下游。 */
internal class StateListMapFlow(
    private val upstream: Flow<WorkspaceStore.WorkspaceState>,
) : Flow<List<SessionInfo>> {
    override suspend fun collect(collector: FlowCollector<List<SessionInfo>>) {
        upstream.collect(
            StateListMapCollector(
                downstream = collector,
            ),
        )
    }
}
