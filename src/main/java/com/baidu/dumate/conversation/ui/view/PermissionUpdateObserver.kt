/*
 * Collects the view model's permission updates into a PermissionUpdateCollector, suspending the
 * caller for as long as collection runs.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel

class PermissionUpdateObserver(
    private val vm: ChatViewModel,
    private val panel: NativeChatPanel,
) {
    suspend operator fun invoke() {
        vm.permissionUpdates.collect(PermissionUpdateCollector(vm, panel))
    }
}
