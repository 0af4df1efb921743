/*
 * Reports a shown Dazi card and its index to DumateUbcManager.
 */
package com.baidu.dumate.conversation.ui.view

import app.homepage.DaziCard
import com.baidu.ubc.DumateUbcManager

object DaziCardReporter : (DaziCard, Int) -> Unit {
    override fun invoke(card: DaziCard, index: Int) {
        // The coffee activity card is reported with its own show event, and its index is dropped.
        if (card.cardId == "dazi_coffee_activity") {
            DumateUbcManager.instance.reportTeamUpForCoffeeShow()
        } else {
            DumateUbcManager.instance.reportMainDialogMateCardShow(card.cardId, index)
        }
    }
}
