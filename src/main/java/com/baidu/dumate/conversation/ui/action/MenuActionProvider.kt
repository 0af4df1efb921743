/*
 * Picks long-press menu items by message area. A query always gets copy, select text and edit,
 * even while streaming.
 */
package com.baidu.dumate.conversation.ui.action

/**
 * 按消息区域给出长按菜单项；仍在输出的回复只能复制。
 */
object MenuActionProvider {

    fun getMenuActions(area: MessageArea, streaming: Boolean): List<MenuAction> = when {
        area == MessageArea.QUERY -> listOf(MenuAction.COPY, MenuAction.SELECT_TEXT, MenuAction.EDIT)
        streaming -> listOf(MenuAction.COPY)
        else -> listOf(MenuAction.COPY, MenuAction.QUOTE, MenuAction.SELECT_TEXT, MenuAction.SHARE)
    }
}
