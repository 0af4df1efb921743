package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.request.RequestHeaders

/**
 * Sends query as a follow-up passive ask with a fresh request id on every call; onResult learns
 * whether a trace id came back.
 */
class FollowUpSender(
    private val vm: ChatViewModel,
    private val query: String,
    private val onResult: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        vm.sendMessage(
            query = query,
            clientRequestId = RequestHeaders.generateRequestId(),
            source = AskSource.ofPassive(PassiveAskType.FOLLOW_UP_QUESTION),
            onTraceIdReady = TraceIdCallback(onResult),
        )
    }
}
