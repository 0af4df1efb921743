/*
 * Reports the focused demo index for analytics, then sends PickCurrentIntent.
 */
package com.baidu.dumate.activity.camera.guide

import com.baidu.ubc.DumateUbcManager

class IndexReportAction(
    private val state: TipsGuideState,
    private val onIntent: (TipsGuideIntent) -> Unit
) : () -> Unit {
    override fun invoke() {
        // A null or out-of-range focusedIndex is reported as an empty string.
        DumateUbcManager.reportUseExample(
            state.focusedIndex?.takeIf { it in state.demos.indices }?.toString().orEmpty()
        )
        onIntent(TipsGuideIntent.PickCurrentIntent)
    }
}
