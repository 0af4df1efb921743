/*
 * Lets callers hold H5ChatDelegate.sendBridgePrompt as a suspend function value. The session id
 * and body go through unchanged, and a null PromptResponse comes back as null.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.conversation.send.PromptResponse

internal class SendBridgePromptRef(private val delegate: H5ChatDelegate) : suspend (String, Map<String?, Any?>?) -> PromptResponse? {
    override suspend operator fun invoke(sessionId: String, body: Map<String?, Any?>?): PromptResponse? {
        return delegate.sendBridgePrompt(sessionId,body)
    }
}
