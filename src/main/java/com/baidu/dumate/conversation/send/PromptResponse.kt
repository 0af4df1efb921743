package com.baidu.dumate.conversation.send

/**
 * 一次 prompt 发送的结果：会话 id 与本次请求头里的 X-Dumate-Request-Id。
 */
data class PromptResponse(
    val sessionId: String,
    val requestId: String,
)
