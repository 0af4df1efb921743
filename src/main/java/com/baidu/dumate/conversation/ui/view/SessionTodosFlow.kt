/*
 * Adapts a SessionState flow into a flow of value lists by wrapping each downstream collector in a
 * SessionTodosCollector bound to the panel.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.data.SessionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionTodosFlow(
    private val source: Flow<SessionState>,
    private val panel: NativeChatPanel
) : Flow<List<Any?>> {
    override suspend fun collect(collector: FlowCollector<List<Any?>>) {
        source.collect(SessionTodosCollector(collector, panel))
    }
}
