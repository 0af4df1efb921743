/*
 * Selects the items to share when sharing starts from an assistant block, passing them and the
 * event's assistantBlockId to ShareSelector.
 */
package com.baidu.dumate.conversation.ui

import app.chat.intent.IntentEvent
import app.share.ShareSelector
import message2.ShareMessageItem

/**
 * 分享回调：从助手块进入时选择要分享的块
 */
internal class SelectionCallback(
    private val intent: IntentEvent.EnterFromAssistantEvent,
) : (List<ShareMessageItem>) -> Set<String> {
    override fun invoke(items: List<ShareMessageItem>): Set<String> =
        ShareSelector.selectAssistantContext(items, intent.assistantBlockId)
}
