/*
 * Returns a message's text by delegating to MessageInfo.joinTextParts.
 */
package com.baidu.dumate.conversation.ui.adapter

import com.baidu.dumate.conversation.model.domain.MessageInfo

object MessageTextExtractor {
    fun extractText(msg: MessageInfo): String = msg.joinTextParts()
}
