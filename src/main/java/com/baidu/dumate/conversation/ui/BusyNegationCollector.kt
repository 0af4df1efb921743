package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.SessionState
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that emits the negation of the busy state.
 */
class BusyNegationCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<SessionState> {

    override suspend fun emit(value: SessionState) {
        // True means not busy; one value per upstream state, repeats included.
        collector.emit(!value.isBusy)
    }
}
