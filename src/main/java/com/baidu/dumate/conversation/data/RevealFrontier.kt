package com.baidu.dumate.conversation.data

/**
 * 当前 reveal 进度。
 */
data class RevealFrontier(
    val blockId: String,
    val replyId: String,
    val receivedCharCount: Int,   // 已接收的字符数
)
