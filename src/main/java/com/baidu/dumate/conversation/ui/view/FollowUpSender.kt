/*
 * Sends a query as a follow-up-question prompt and reports through onResult whether the resolved
 * session returned a non-empty trace ID. Unlike DeepThinkSender, it passes no trigger.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.request.RequestHeaders

class FollowUpSender(
    private val vm: ChatViewModel,
    private val query: String,
    private val onResult: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        vm.sendPrompt(
            text = query,
            requestId = RequestHeaders.generateRequestId(),
            askSource = AskSource.fromPassiveType(PassiveAskType.FOLLOW_UP_QUESTION, null),
            onSessionResolved = TraceIdCallback(onResult),
        )
    }
}
