package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.flow.combine

/**
 * While the activity is at least STARTED, combines the view model's timeline
 * items with its session state and hands each pair to the panel, or stores
 * the pair on the panel while it is loading history.
 */
internal class RepeatOnStartedLambda(
    private val activity: AppCompatActivity,
    private val vm: ChatViewModel,
    private val panel: NativeChatPanel
) {
    suspend operator fun invoke() {
        // Suspends until the activity is destroyed. Collection is cancelled below STARTED and
        // restarts from scratch each time it is STARTED again.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // combine emits nothing until both flows have emitted, then re-pairs on any change.
            vm.timelineItems
                .combine(vm.sessionState) { items, s -> items to s }
                .collect { (items, s) ->
                    if (panel.isLoadingHistory) {
                        panel.setMessagePairs(items to s)
                    } else {
                        panel.applyMessageList(items, s)
                    }
                }
        }
    }
}
