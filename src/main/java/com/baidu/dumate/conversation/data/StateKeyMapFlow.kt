/*
 * Flow of the active session id. Each collect subscribes to upstream through a new
 * StateKeyMapCollector, so it works like mapping each WorkspaceState to activeSessionId.
 */
package com.baidu.dumate.conversation.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 将状态流映射为活动会话 id 流。 */
internal class StateKeyMapFlow(
    private val upstream: Flow<WorkspaceStore.WorkspaceState>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            StateKeyMapCollector(
                downstream = collector,
            ),
        )
    }
}
