/*
 * Declares the three suspending transport calls a prompt can take: cloud with typed params, remote
 * to a target device with an optional directory, and cloud with a raw map body.
 */
package com.baidu.dumate.conversation.send

import com.baidu.dumate.request.SessionPromptAsyncRequest

/**
 * Performs only the transport call of a prompt request.
 */
internal interface PromptGateway {
    suspend fun sendCloudPrompt(
        sessionId: String,
        params: SessionPromptAsyncRequest.Params,
        headers: Map<String, String>,
    )

    suspend fun sendRemotePrompt(
        targetDeviceId: String,
        sessionId: String,
        params: SessionPromptAsyncRequest.Params,
        directory: String?,
        headers: Map<String, String>,
    )

    /**
     * The body is passed through untouched; PromptSender only checks that it holds a non-empty
     * parts list first.
     */
    suspend fun sendRawPrompt(
        sessionId: String,
        body: Map<String, Any?>,
        headers: Map<String, String>,
    )
}
