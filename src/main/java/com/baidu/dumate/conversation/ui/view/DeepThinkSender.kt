/*
 * Sends a query as a chat-mode prompt tagged with the deep_think trigger. Through onResult it
 * reports whether the resolved session came back with a non-empty trace ID.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.request.RequestHeaders

class DeepThinkSender(
    private val vm: ChatViewModel,
    private val query: String,
    private val onResult: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        vm.sendPrompt(
            text = query,
            requestId = RequestHeaders.generateRequestId(),
            askSource = AskSource.fromPassiveType(PassiveAskType.CHAT_MODE, null),
            onSessionResolved = DeepThinkResultCallback(onResult),
            trigger = "deep_think",
        )
    }
}
