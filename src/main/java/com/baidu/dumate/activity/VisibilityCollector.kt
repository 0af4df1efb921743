/*
 * Flow collector that writes each (growth, contest) visibility pair into the setting activity.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.flow.FlowCollector

internal class VisibilityCollector(
    private val activity: DuMateSettingActivity
) : FlowCollector<Pair<Boolean, Boolean>> {
    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        onVisibilityChanged(value)
    }

    private fun onVisibilityChanged(value: Pair<Boolean, Boolean>) {
        val (growthEnabled, contestEnabled) = value
        DuMateSettingActivity.setGrowthEnabled(activity, growthEnabled)
        DuMateSettingActivity.setContestEnabled(activity, contestEnabled)
        // This runs after both setters, so the banner refresh sees the new pair of flags.
        DuMateSettingActivity.updateBannersOf(activity)
    }
}
