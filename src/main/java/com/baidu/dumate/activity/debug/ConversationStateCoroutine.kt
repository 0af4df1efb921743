package com.baidu.dumate.activity.debug

import kotlinx.coroutines.flow.combine

/**
 * 合并收集消息列表 + 会话状态
 * - 当 messages 或 state 任一变化时统一处理 UI
 */
internal suspend fun NativeChatTestActivity.collectConversationState() {
    // Each combined pair re-runs the whole UI update in ConversationStateCollector.
    combine(
        viewModel.messageList,
        viewModel.conversationState
    ) { messages, state -> Pair(messages, state) }
        .collect(ConversationStateCollector(this))
}
