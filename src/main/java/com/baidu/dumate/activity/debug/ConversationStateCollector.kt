/*
 * Turns each combined emission of the message list and conversation state into UI updates on the
 * activity. If the state has no active payload, only the empty view is shown. Otherwise the list
 * is submitted, the view either scrolls to the bottom or shows the new-message button, and then
 * session info, skill state and the input's running flag are refreshed in that order.
 */
package com.baidu.dumate.activity.debug

import android.view.View
import com.baidu.dumate.conversation.data.ConversationState
import com.baidu.dumate.conversation.data.SessionStatus
import com.baidu.dumate.conversation.model.presentation.ConversationMessage
import kotlinx.coroutines.flow.FlowCollector

internal class ConversationStateCollector(
    private val activity: NativeChatTestActivity
) : FlowCollector<Pair<List<ConversationMessage>, ConversationState>> {
fun handleState(pair: Pair<List<ConversationMessage>, ConversationState>) {
    val (messages, state) = pair
    val hasRuntime = state.activePayload != null
    activity.updateSessionState(hasRuntime, state)

    if (hasRuntime) {
        // 消息列表更新
        activity.messageAdapter.submitMessages(messages)

        // 有消息时：已在底部则滚动到底，否则显示新消息按钮
        if (messages.isNotEmpty()) {
            // An empty list never scrolls or shows the button, even while a session is active.
            if (activity.isAtBottom()) {
                activity.scrollToBottom()
            } else {
                activity.btnNewMessage.visibility = View.VISIBLE
            }
        }

        activity.updateSessionInfo(state)

        activity.updateSkillState(state)

        // 同步聊天状态到输入框
        activity.inputView.setConversationRunning(state.status == SessionStatus.RUNNING)
    } else {
        // 无会话时显示空态
        activity.showEmptyState()
    }
}

    override suspend fun emit(value: Pair<List<ConversationMessage>, ConversationState>) {
        handleState(value)
    }
}
