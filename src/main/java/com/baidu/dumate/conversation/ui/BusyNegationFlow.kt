package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.SessionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow decorator that emits the negation of the busy state.
 */
class BusyNegationFlow(
    private val upstream: Flow<SessionState>
) : Flow<Boolean> {

    /**
     * Every collect subscribes upstream anew, so each collector sees every state.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BusyNegationCollector(collector))
    }
}
