/*
 * Collects tips-guide effects from a flow; only a Launch effect acts, opening the activity's
 * preview with that effect's demo.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.guide.TipsGuideEffect
import kotlinx.coroutines.flow.FlowCollector

class StateCollector(private val activity: DumateCameraActivity) : FlowCollector<TipsGuideEffect> {
    override suspend fun emit(value: TipsGuideEffect) {
        handleState(value)
    }

    private fun handleState(effect: TipsGuideEffect) {
        // Every other effect type is ignored without any action.
        if (effect is TipsGuideEffect.Launch) {
            DumateCameraActivity.showPreview(activity, effect.demo)
        }
    }
}
