/*
 * Looks up a list position's block and a block's copy text; either may be null.
 */
package com.baidu.dumate.conversation.ui.action

import app.chat.render.AssistantBlock

/**
 * 由列表适配器实现：按位置给出消息项，按块 id 给出回复的复制文本。
 */
interface ActionResolver {
    fun getBlockAt(position: Int): AssistantBlock?

    fun getCopyText(blockId: String): String?
}
