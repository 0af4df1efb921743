/*
 * A predicate that is true while ChatSceneStore is not in remote control.
 */
package com.baidu.dumate.conversation.ui.view

import chat.ChatSceneStore

object NotRemoteControl : () -> Boolean {
    override fun invoke(): Boolean = !ChatSceneStore.isRemoteControl
}
