package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.data.local.DispatchLocalStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the like state of a message on the IO dispatcher, or clears it when
 * [isLike] is null.
 */
class SetLikeLambda(
    private val messageId: String,
    private val sessionId: String?,
    private val isLike: Boolean?
) {
    suspend operator fun invoke() {
        // Store access runs on the IO dispatcher, off the caller's thread.
        withContext(Dispatchers.IO) {
            // A null isLike clears the flag. sessionId is only used when saving.
            if (isLike == null) {
                DispatchLocalStore.deleteMessageFlag(messageId)
            } else {
                DispatchLocalStore.saveMessageFlag(sessionId.orEmpty(), messageId, isLike)
            }
        }
    }
}
