/*
 * For each emitted HomeCapsulesState, passes its capsule list to the activity's capsules bar, so
 * the bar shows the latest state collected.
 */
package com.baidu.dumate.activity

import app.welcome.capsule.HomeCapsulesState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects capsule UI state.
 */
internal class CapsuleStateCollector(
    private val activity: DuMateChatActivity
) : FlowCollector<HomeCapsulesState> {
    override suspend fun emit(value: HomeCapsulesState) {
        activity.capsulesBar.setCapsules(value.capsules)
    }
}
