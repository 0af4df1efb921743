package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.baidu.dumate.conversation.ui.ChatViewModel

/**
 * While the activity is at least started, observes [ChatViewModel.syncing] and
 * [ChatViewModel.sessionIdFlow] and applies the combined state to
 * [NativeChatPanel.chatAdapter] / [NativeChatPanel.inputView].
 */
class OfflineStateObserver(
    private val activity: AppCompatActivity,
    private val vm: ChatViewModel,
    private val panel: NativeChatPanel,
) {
    suspend operator fun invoke() {
        // Suspends until the activity is destroyed. Collection stops below STARTED and restarts
        // with a new OfflineStateFlow each time the activity returns to STARTED.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            OfflineStateFlow(vm, panel).invoke()
        }
    }
}
