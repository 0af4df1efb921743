/*
 * Function object that forwards each long-pressed action target to the panel's
 * enterShareFromLongPress.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.action.ActionTarget

internal class ShareLongPressRef(private val panel: NativeChatPanel) :
    ((com.baidu.dumate.conversation.ui.action.ActionTarget) -> Unit) {
    override fun invoke(target: ActionTarget) {
        panel.enterShareFromLongPress(target)
    }
}
