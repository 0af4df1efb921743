package com.baidu.dumate.conversation.share.model

/** 消息 role 类型：区分用户消息与 AI 消息。 */
enum class ShareMessageType {
    USER,
    ASSISTANT,
}
