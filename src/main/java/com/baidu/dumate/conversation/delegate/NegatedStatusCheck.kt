/*
 * Exposes a no-argument check that is true only when ChatSceneStore.isRemoteControl is false.
 */
package com.baidu.dumate.conversation.delegate

import chat.ChatSceneStore

internal object NegatedStatusCheck : Function0<Boolean> {
    override fun invoke() = !ChatSceneStore.isRemoteControl
}
