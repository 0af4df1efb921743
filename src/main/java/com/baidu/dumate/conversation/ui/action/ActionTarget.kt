package com.baidu.dumate.conversation.ui.action

/**
 * 长按菜单作用的消息：块 id、区域、是否仍在输出，以及“复制”取用的整段文本。
 */
data class ActionTarget(
    val blockId: String,
    val area: MessageArea,
    val streaming: Boolean,
    val copyText: String
)
