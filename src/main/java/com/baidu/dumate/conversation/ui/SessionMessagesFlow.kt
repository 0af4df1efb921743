/*
 * Narrows a flow of session states to only each state's message list, collecting the source again
 * for every new collector.
 */
package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.SessionState
import com.baidu.dumate.conversation.model.domain.MessageInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 会话消息流 Wrapper
 */
internal class SessionMessagesFlow(private val source: Flow<SessionState>) : Flow<List<MessageInfo>> {
    override suspend fun collect(collector: FlowCollector<List<MessageInfo>>) {
        // Emits once per upstream state, so identical consecutive message lists are passed on too.
        source.collect { state -> collector.emit(state.messages) }
    }
}
