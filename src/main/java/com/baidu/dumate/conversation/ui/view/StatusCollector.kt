/*
 * Starts the homepage content load on each boolean emission, whatever its value. When the switch
 * is on, the moment view model loads; otherwise recommendations load with the current workspace's
 * flag.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.home.DaziMomentViewModel
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel
import app.settings.cloud.HomepageMomentSwitch

import kotlinx.coroutines.flow.FlowCollector

internal class StatusCollector(
    private val dvm: DaziMomentViewModel,
    private val rvm: RecommendQueryViewModel,
    private val vm: ChatViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (HomepageMomentSwitch.isEnabled) {
            dvm.ensureLoaded()
        } else {
            rvm.loadRecommendations(vm.workspaceState.value.isEnableWss())
        }
    }
}
