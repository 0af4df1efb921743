package com.baidu.dumate.conversation.ui.action

import app.chat.render.AssistantBlock

/**
 * 由列表适配器实现：按位置给出消息项，按块 id 给出回复的复制文本。
 */
interface ActionResolver {
    fun getActionSpec(position: Int): AssistantBlock?

    fun mapKey(blockId: String): String?
}
