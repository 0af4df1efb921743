/*
 * Source kinds whose wire strings AskSource sends as the ask-source header.
 */
package com.baidu.dumate.conversation.send

/**
 * 提问来源类型
 */
enum class AskSourceType(val wire: String) {
    ACTIVE_ASK("active_ask"),
    PASSIVE_ASK("passive_ask"),
    OTHER("other")
}
