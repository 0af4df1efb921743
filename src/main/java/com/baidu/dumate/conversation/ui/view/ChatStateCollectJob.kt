/*
 * Joins five state flows from the two view models and the moment switch into one triple, and hands
 * each result to a MomentStateCollector bound to the panel.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.home.DaziMomentViewModel
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel
import app.settings.cloud.HomepageMomentSwitch

import kotlinx.coroutines.flow.combine

internal object ChatStateCollectJob {
    suspend fun run(rvm: RecommendQueryViewModel, dvm: DaziMomentViewModel, panel: NativeChatPanel) {
        combine(rvm.visibleCards, HomepageMomentSwitch.state, dvm.displayCards, dvm.isLoading, rvm.coffeeState, TripleCombiner::combine).collect(MomentStateCollector(dvm, panel))
    }
}
