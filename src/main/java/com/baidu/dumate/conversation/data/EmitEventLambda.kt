/*
 * Holds one event fixed at construction and enqueues that same event on the workspace event queue
 * each time it is invoked.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.model.domain.OpencodeEvent

class EmitEventLambda(
    private val workspace: WorkspaceStore,
    private val event: OpencodeEvent,
) {
    suspend operator fun invoke() {
        workspace.eventQueue.enqueue(event)
    }
}
