package com.baidu.dumate.conversation.send

/**
 * Text the user selected in an MCP mini-app reply, sent with a passive question as its selection
 * part: the selection snapshot and the key of the mini-app session it came from.
 */
data class HtmlSelection(
    val selectionSnapshot: String,
    val mcpSessionKey: String,
)
