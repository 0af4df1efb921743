/*
 * Maps the view model's workspace state to entry visibility and suspends while collecting it,
 * passing only changed values to EntryVisibilityCollector for the activity.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

private suspend fun observeEntryVisibility(vm: ChatViewModel, activity: DuMateChatActivity) {
    EntryVisibilityMapFlow(vm.workspaceState)
        .distinctUntilChanged()
        .collect(EntryVisibilityCollector(activity))
}
