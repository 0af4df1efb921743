/*
 * Reports a shown recommend item and its position to DumateUbcManager.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.ubc.DumateUbcManager
import recommend.RecommendItem

object RecommendItemReporter : (RecommendItem, Int) -> Unit {
    override fun invoke(item: RecommendItem, index: Int) {
        // An itemId of -1 is reported as the coffee team-up show event, without the index.
        if (item.itemId == -1L) {
            DumateUbcManager.instance.reportTeamUpForCoffeeShow()
        } else {
            // The tag is sent only on an attribution hit, and an empty tag is sent otherwise.
            val attrTag =
                if (item.isAttributionHit) item.tag
                else ""
            DumateUbcManager.instance.reportTryContentShow(
                item.itemId,
                item.query,
                index,
                item.isAttributionHit,
                attrTag
            )
        }
    }
}
