/*
 * Implements PromptGateway by forwarding each of its three send methods to one
 * ConversationRemoteApi call and discarding whatever that call returns. The API is a constructor
 * parameter that defaults to the DefaultConversationRemoteApi singleton, so another implementation
 * can be supplied.
 */
package com.baidu.dumate.conversation.data.remote

import com.baidu.dumate.conversation.send.PromptGateway
import com.baidu.dumate.request.SessionPromptAsyncRequest

/**
 * [PromptGateway] 的默认实现，把发送请求委托给 [ConversationRemoteApi]。
 */
internal class ApiPromptSender(
    private val api: ConversationRemoteApi = DefaultConversationRemoteApi,
) : PromptGateway {

    override suspend fun sendCloudPrompt(
        sessionId: String,
        params: SessionPromptAsyncRequest.Params,
        headers: Map<String, String>,
    ) {
        api.sendPromptAsync(sessionId, params, headers)
    }

    override suspend fun sendRemotePrompt(
        targetDeviceId: String,
        sessionId: String,
        params: SessionPromptAsyncRequest.Params,
        directory: String?,
        headers: Map<String, String>,
    ) {
        // sessionId goes in as the API's conversationId and targetDeviceId as its deviceId. A null
        // directory becomes an empty string because that API parameter is non-null.
        api.sendPromptAndGetId(sessionId, targetDeviceId, params, directory.orEmpty(), headers)
    }

    override suspend fun sendRawPrompt(
        sessionId: String,
        body: Map<String, Any?>,
        headers: Map<String, String>,
    ) {
        api.sendPromptRaw(sessionId, body, headers)
    }
}
