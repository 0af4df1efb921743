package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.data.SessionState
import kotlinx.coroutines.flow.FlowCollector

internal class SessionTodosCollector(
    private val collector: FlowCollector<List<Any?>>,
    private val panel: NativeChatPanel
) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        // Maps each session state to the values the todo view depends on
        collector.emit(listOf(value.todos, panel.getMessageText(value), panel.isMessageVisible(value), value.isBusy))
    }
}
