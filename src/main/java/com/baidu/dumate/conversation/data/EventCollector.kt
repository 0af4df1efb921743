/*
 * Collects question-asked events and re-emits each one unchanged on the workspace question events
 * flow, one at a time in arrival order, suspending while that emit suspends.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import kotlinx.coroutines.flow.FlowCollector

class EventCollector(
    private val workspace: WorkspaceStore,
) : FlowCollector<OpencodeEvent.QuestionAsked> {
    override suspend fun emit(value: OpencodeEvent.QuestionAsked) {
        workspace.questionEvents.emit(value)
    }
}
