/*
 * Reduces the five combined values to a triple of recommendation cards, moment cards and the
 * moment loading flag. The other two inputs still trigger recombination when they change.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel
import app.homepage.DaziCard
import recommend.RecommendItem

internal object TripleCombiner {
    suspend fun combine(cards: List<RecommendItem>, mightBeFollowUp: Boolean, momentCards: List<DaziCard>, momentLoading: Boolean, coffeeState: RecommendQueryViewModel.CoffeeState): Triple<List<RecommendItem>, List<DaziCard>, Boolean> =
        Triple(cards, momentCards, momentLoading)
}
