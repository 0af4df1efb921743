package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.SessionState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the id of each collected session state downstream; states without a session are skipped.
 */
internal class SessionIdCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        val id = value.session?.id ?: return
        downstream.emit(id)
    }
}
