package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel

/**
 * Reads the current session id from [ChatViewModel.sessionState].
 */
class CurrentSessionIdLambda(private val viewModel: ChatViewModel) : () -> String? {
    /**
     * Reads the current value without suspending. Null when no session is set.
     */
    override fun invoke(): String? = viewModel.sessionState.value.session?.id
}
