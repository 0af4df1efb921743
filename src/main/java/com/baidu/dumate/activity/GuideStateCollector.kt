/*
 * Each emitted Boolean updates the activity's online state and the guide manager's status, then
 * calls onRecordingStopped for true and false alike.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects guide online status.
 */
internal class GuideStateCollector(
    private val activity: DuMateChatActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.updateOnlineState(value)
        activity.connectGuideManager.setOnlineStatus(value)
        activity.onRecordingStopped()
    }
}
