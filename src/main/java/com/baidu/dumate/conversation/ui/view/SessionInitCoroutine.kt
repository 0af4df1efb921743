/*
 * Waits for the view model's workspace to become ready and swallows any exception thrown while
 * waiting.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel

class SessionInitCoroutine(
    private val vm: ChatViewModel,
) {
    suspend operator fun invoke() {
        runCatching {
            vm.awaitWorkspaceReady()
        }
    }
}
