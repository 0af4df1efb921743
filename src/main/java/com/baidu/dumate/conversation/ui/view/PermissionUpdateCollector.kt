/*
 * Receives permission-update events and passes to the panel only those whose session matches the
 * workspace's active session; it drops the rest.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.flow.FlowCollector

class PermissionUpdateCollector(
    private val vm: ChatViewModel,
    private val panel: NativeChatPanel,
) : FlowCollector<OpencodeEvent.PermissionUpdated> {
    override suspend fun emit(value: OpencodeEvent.PermissionUpdated) = handlePermissionUpdate(value)

    private fun handlePermissionUpdate(updated: OpencodeEvent.PermissionUpdated) {
        // The state is read at each event, so a session switch applies from the next update on.
        val state = vm.workspaceState.value
        if (updated.sessionID == state.activeSessionId) {
            panel.handlePermissionUpdate(updated)
        }
    }
}
