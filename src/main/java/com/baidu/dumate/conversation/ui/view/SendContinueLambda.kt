package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.request.RequestHeaders

/**
 * Sends a "continue" message through the view model with a fresh request id.
 */
class SendContinueLambda(private val vm: ChatViewModel) : () -> Unit {
    override fun invoke() {
        // A new request id is generated on every call, so repeated continues never share one.
        vm.sendPrompt(
            "继续",
            requestId = RequestHeaders.generateRequestId(),
            requestSource = "continue"
        )
    }
}
