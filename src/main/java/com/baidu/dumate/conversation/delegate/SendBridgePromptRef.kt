package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.conversation.send.PromptResponse

internal class SendBridgePromptRef(private val delegate: H5ChatDelegate) : suspend (String, Map<String?, Any?>?) -> PromptResponse? {
    /**
     * Both arguments reach the delegate unchanged, and a null response is returned as is.
     */
    override suspend operator fun invoke(p0: String, p1: Map<String?, Any?>?): PromptResponse? {
        return delegate.sendBridgePrompt(p0,p1)
    }
}
