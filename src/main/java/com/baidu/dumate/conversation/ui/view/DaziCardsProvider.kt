package com.baidu.dumate.conversation.ui.view

import app.homepage.DaziCard
import com.baidu.dumate.conversation.ui.home.DaziMomentViewModel

/**
 * Supplies the current Dazi cards from [DaziMomentViewModel] on each call.
 */
class DaziCardsProvider(private val dvm: DaziMomentViewModel) :
    () -> List<DaziCard> by { dvm.currentCards() }
