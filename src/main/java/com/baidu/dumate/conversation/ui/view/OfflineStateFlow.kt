/*
 * Combines the syncing and session ID flows, which emits only after both have a value. Each pair
 * goes to an OfflineStateCollector that updates the panel.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.flow.combine

class OfflineStateFlow(
    private val vm: ChatViewModel,
    private val panel: NativeChatPanel,
) {
    suspend operator fun invoke() {
        combine(vm.syncing, vm.sessionIdFlow, OfflineStateCombiner()).collect(
            OfflineStateCollector(panel)
        )
    }
}
