package com.baidu.dumate.activity

/**
 * Loads scheduler item events from view model.
 */
internal class ItemEventLoader(
    private val activity: DuMateChatActivity
) {
    /**
     * Suspends until effects completes or the caller is cancelled.
     */
    suspend fun load() {
        activity.chatViewModel.effects.collect(
            ItemEventCollector(activity)
        )
    }
}
