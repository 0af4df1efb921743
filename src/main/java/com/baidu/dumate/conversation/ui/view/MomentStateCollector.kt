/*
 * Applies each combined card triple to the chat panel, choosing by the moment switch when the
 * triple arrives. With the switch on, the moment cards go to the panel's messages; with it off,
 * the recommendation cards go to the recommend view.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.home.DaziMomentViewModel
import app.homepage.DaziCard
import app.settings.cloud.HomepageMomentSwitch
import recommend.RecommendItem

import kotlinx.coroutines.flow.FlowCollector

internal class MomentStateCollector(
    private val dvm: DaziMomentViewModel,
    private val panel: NativeChatPanel,
) : FlowCollector<Triple<List<RecommendItem>, List<DaziCard>, Boolean>> {
    override suspend fun emit(value: Triple<List<RecommendItem>, List<DaziCard>, Boolean>) {
        val (cards, momentCards, momentLoading) = value
        if (HomepageMomentSwitch.isEnabled) {
            // Pinned state is updated from the panel's current message before the new cards are
            // shown.
            dvm.updatePinned(panel.currentMessage)
            // The moment cards are pushed while moments load and once loading ends, when the
            // follow state is also reset.
            if (momentLoading) {
                panel.updateMessages(momentCards)
            } else {
                panel.updateMessages(momentCards)
                panel.resetFollowState()
            }
        } else {
            panel.recommendView.bindItems(cards)
        }
    }
}
