package com.baidu.dumate.conversation.send

/**
 * 提问请求附加元数据：请求 ID 与额外的 HTTP 头。
 */
data class PromptRequestMetadata(
    val requestId: String? = null,
    val extraHeaders: Map<String, String> = emptyMap()
)
