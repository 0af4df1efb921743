package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.SessionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow decorator that collects the upstream states through a SessionIdCollector.
 */
class SessionIdFlow(
    private val upstream: Flow<SessionState>
) : Flow<String> {

    /**
     * Each collect starts a new upstream collection; nothing is shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SessionIdCollector(collector))
    }
}
