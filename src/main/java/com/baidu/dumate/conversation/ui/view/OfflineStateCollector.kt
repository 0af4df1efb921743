/*
 * Applies each (syncing, active message ID) pair to the panel. While syncing, it pauses reveal and
 * marks the chat adapter and input view offline; otherwise it clears offline on both.
 */
package com.baidu.dumate.conversation.ui.view

import kotlinx.coroutines.flow.FlowCollector

class OfflineStateCollector(
    private val panel: NativeChatPanel,
) : FlowCollector<Pair<Boolean, String?>> {
    override suspend fun emit(value: Pair<Boolean, String?>) = handleState(value)

    private suspend fun handleState(state: Pair<Boolean, String?>) {
        val (syncing, activeMessageId) = state
        panel.chatAdapter.setRevealPaused(syncing)
        panel.chatAdapter.setActiveTaskId(activeMessageId)
        if (!syncing) {
            panel.chatAdapter.setDeviceOffline(false)
            panel.inputView?.setDeviceOffline(false)
        } else {
            // A null ID becomes an empty string, and the list scrolls down only if it was already
            // auto-scrolling.
            panel.chatAdapter.setDeviceOffline(true, activeMessageId.orEmpty())
            if (panel.isAutoScrolling) panel.scrollToBottom()
            panel.inputView?.setDeviceOffline(true)
        }
    }
}
