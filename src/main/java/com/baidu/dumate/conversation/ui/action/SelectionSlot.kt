package com.baidu.dumate.conversation.ui.action

/**
 * 一个可选文本视图当前绑定的内容：列表项的键与项内的块序号。
 */
data class SelectionSlot(
    val itemKey: String,
    val blockIndex: Int
)
