package com.baidu.dumate.activity.debug

import com.baidu.dumate.conversation.data.ConversationState
import com.baidu.dumate.conversation.model.presentation.ConversationMessage

// Combines the latest messages and conversation state into a pair
suspend fun conversationStatePairCoroutine(
    messages: List<ConversationMessage>,
    state: ConversationState
): Pair<List<ConversationMessage>, ConversationState> = messages to state
