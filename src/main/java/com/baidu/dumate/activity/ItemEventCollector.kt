/*
 * Hands every emitted ShareAction straight to the activity's onSchedulerEvent, with no filtering
 * or buffering here.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.flow.FlowCollector
import app.chat.intent.ShareAction

/**
 * Collects scheduler item events.
 */
internal class ItemEventCollector(
    private val activity: DuMateChatActivity
) : FlowCollector<ShareAction> {
    override suspend fun emit(value: ShareAction) {
        activity.onSchedulerEvent(value)
    }
}
