package com.baidu.dumate.activity

import com.baidu.dumate.module.modeltier.ModelTier
import kotlinx.coroutines.flow.FlowCollector

/**
 * Model-tier writer: every emission sets the input-bar label directly. Reads only the emitted value
 * and the Activity UI.
 */
internal class ModelTierLabelCollector(private val activity: DuMateChatActivity) : FlowCollector<ModelTier> {
    override suspend fun emit(value: ModelTier) {
        onModelTierChanged(value)
    }

    private fun onModelTierChanged(tier: ModelTier) {
        // Re-emitting the same tier rewrites the same label; no change check happens here.
        activity.inputView.setModelTierLabel(tier.displayName)
    }
}
