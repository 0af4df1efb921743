package com.baidu.dumate.conversation.data.remote

/**
 * 远程 HTTP 请求被对端返回非 2xx 或 error 时抛出，携带响应 status。
 */
class WwsRemoteRequestException(
    message: String,
    val status: Int,
) : Exception(message)
