/*
 * Sends session commands through WwsBusinessClient and aborts sessions by POSTing an empty body to
 * the session's abort path through ApiClient.
 */
package com.baidu.dumate.request

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient

/**
 * 会话服务接口实现
 *
 * 接口：POST /session/:sessionID/abort
 */
class SessionService {

    companion object {}

    /**
     * 发送会话命令
     *
     * 通过 [WwsBusinessClient.sendSession] 发送。
     */
    suspend fun sendSessionCommand(
        sessionId: String,
        deviceId: String,
        command: String
    ): Boolean {
        WwsBusinessClient.sendSession(sessionId, deviceId, command)
        // Returns true whenever sendSession returns normally; failures surface only as exceptions.
        return true
    }

    /**
     * 请求停止正在执行的会话
     *
     * @param sessionId 必填，会话 ID
     * @return 是否停止成功
     */
    suspend fun abortSession(sessionId: String): Boolean {
        val path = "/session/$sessionId/abort"
        val template = "/session/:sessionID/abort"
        val result = ApiClient.Instance.postWithRetryDefault(
            path = path,
            tag = "SessionAbort",
            body = EmptyBody(),
            clazz = Any::class.java,
            apiPath = template
        )
        val body = result.body
        // A Boolean body is used as is; otherwise its text is compared with "true" ignoring case,
        // so a null body gives false.
        return (body as? Boolean) ?: body.toString().equals("true", ignoreCase = true)
    }

    class EmptyBody
}
