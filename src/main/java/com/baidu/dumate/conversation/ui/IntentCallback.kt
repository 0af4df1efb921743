/*
 * Selects the items to share when sharing starts from a user block, passing them and the event's
 * userBlockId to ShareSelector.
 */
package com.baidu.dumate.conversation.ui

import app.chat.intent.IntentEvent
import app.share.ShareSelector
import message2.ShareMessageItem

/**
 * 分享回调：从用户块进入时选择要分享的块
 */
internal class IntentCallback(
    private val intent: IntentEvent,
) : (List<ShareMessageItem>) -> Set<String> {
    /**
     * The intent must be an EnterFromUserEvent, or the cast throws ClassCastException.
     */
    override fun invoke(items: List<ShareMessageItem>): Set<String> =
        ShareSelector.selectUserContext(items, (intent as IntentEvent.EnterFromUserEvent).userBlockId)
}
