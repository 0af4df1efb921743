/*
 * Collects the chat view model's workspace state into a WorkspaceCollector, suspending for as long
 * as collection runs.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel

internal object WorkspaceFlowJob {
    suspend fun run(vm: ChatViewModel, rvm: RecommendQueryViewModel) {
        vm.workspaceState.collect(WorkspaceCollector(rvm))
    }
}
