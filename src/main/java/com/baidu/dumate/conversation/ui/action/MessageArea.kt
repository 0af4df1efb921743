/*
 * Names the sub-areas a message bubble is divided into.
 */
package com.baidu.dumate.conversation.ui.action

/**
 * 消息气泡的子区域类型
 */
enum class MessageArea {
    QUERY,
    ANSWER_TEXT,
    TABLE,
    CODE
}
