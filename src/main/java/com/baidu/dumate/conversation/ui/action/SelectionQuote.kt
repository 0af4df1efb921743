package com.baidu.dumate.conversation.ui.action

/**
 * 划词引用：选中的文本及其来源块。
 */
data class SelectionQuote(
    val text: String,
    val sourceBlockId: String,
    val partId: String? = null
)
