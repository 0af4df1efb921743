package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.SessionState
import kotlinx.coroutines.flow.first

/**
 * Waits for the first state of the given session whose
 * messagesFirstFetchDone flag is set.
 */
class SessionLoadAction(
    private val viewModel: ChatViewModel,
    private val sessionId: String
) {

    suspend fun load(): SessionState {
        // Suspends until a match arrives; a null session never matches, and completion without a
        // match throws NoSuchElementException.
        return viewModel.sessionState.first {
            it.session?.id == sessionId && it.messagesFirstFetchDone
        }
    }
}
