/*
 * When invoked, this sends the stored text and HTML selection as a prompt through the chat view
 * model.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.HtmlSelection
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.request.RequestHeaders

internal class SendMessageAction(
    private val vm: ChatViewModel,
    private val trimmed: String,
    private val selection: HtmlSelection,
    private val passiveAskType: PassiveAskType,
) : (() -> Unit) {
    override fun invoke() {
        // Each call generates a fresh request id, so two invocations send two separately
        // identified requests.
        vm.sendPrompt(text = trimmed, htmlSelection = selection, requestId = RequestHeaders.generateRequestId(), askSource = AskSource.passiveOrOther(passiveAskType))
    }
}
