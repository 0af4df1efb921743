/*
 * Reacts to each payload list only by showing the empty view when the conversation state has no
 * active payload; the list contents are ignored.
 */
package com.baidu.dumate.activity.debug

import v0.ChatPayload
import kotlinx.coroutines.flow.FlowCollector

internal class MessageListCollector(
    private val activity: NativeChatTestActivity
) : FlowCollector<List<ChatPayload>> {

    override suspend fun emit(value: List<ChatPayload>) {
        if (activity.viewModel.conversationState.value.activePayload == null) {
            // 无会话时显示空态
            activity.showEmptyState()
        }
    }
}
