/*
 * Combine transform that pairs the syncing flag with the session ID.
 */
package com.baidu.dumate.conversation.ui.view

class OfflineStateCombiner : suspend (Boolean, String?) -> Pair<Boolean, String?> {
    override suspend fun invoke(
        syncing: Boolean,
        sessionId: String?,
    ) = syncing to sessionId
}
