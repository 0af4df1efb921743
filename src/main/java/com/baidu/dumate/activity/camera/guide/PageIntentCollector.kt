/*
 * Turns each page index a flow emits into a FocusIndexIntent sent to onIntent.
 */
package com.baidu.dumate.activity.camera.guide

import kotlinx.coroutines.flow.FlowCollector

class PageIntentCollector(private val onIntent: (TipsGuideIntent) -> Unit) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onIntent(TipsGuideIntent.FocusIndexIntent(value))
    }
}
