package com.baidu.dumate.activity

import kotlinx.coroutines.flow.FlowCollector

/**
 * Model-tier entry writer: reflects the allow flag onto the input bar. Companion of
 * [ModelTierLabelCollector]. Reads only the emitted value and the Activity UI.
 */
internal class EntryVisibilityCollector(private val activity: DuMateChatActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onEntryVisibilityChanged(value)
    }

    private fun onEntryVisibilityChanged(allowed: Boolean) {
        // Every emission is forwarded, including repeats of the same value; nothing is filtered
        // here.
        activity.inputView.setModelTierEntryAllowed(allowed)
    }
}
