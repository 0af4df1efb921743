/*
 * Narrows a flow of session states to only each state's block list, collecting the source again
 * for every new collector of this flow.
 */
package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.SessionState
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 会话块列表流 Wrapper
 */
internal class SessionBlocksFlow(private val source: Flow<SessionState>) : Flow<List<ConversationBlock>> {
    override suspend fun collect(collector: FlowCollector<List<ConversationBlock>>) {
        // Emits once per upstream state, so identical consecutive block lists are passed on and
        // not deduplicated.
        source.collect { state -> collector.emit(state.blocks) }
    }
}
