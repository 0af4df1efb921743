/*
 * Feeds each isRunning value from the chat view model to a GuideStateCollector; load suspends
 * until that flow ends.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.ui.ChatViewModel

/**
 * Loads guide state from view model.
 */
internal class GuideStateLoader(
    private val viewModel: ChatViewModel,
    private val activity: DuMateChatActivity
) {
    suspend fun load() {
        viewModel.isRunning.collect(GuideStateCollector(activity))
    }
}
