package com.baidu.dumate.activity

import com.baidu.dumate.module.growth.GrowthEntranceMgr
import com.baidu.dumate.module.growth.SelfMediaContestManager

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Combines the growth entrance activityEnabled (without repeated values)
 * with the contest manager activityEnabled and applies each pair to the activity.
 */
internal suspend fun observeGrowthAndContestVisibility(activity: DuMateSettingActivity) {
    val source = GrowthEntranceMgr.entrance
    // Drops repeated growth values so other entrance state changes don't rebuild banners.
    val growthEnabledFlow = VisibilityMapFlow(source).distinctUntilChanged()
    // Emits only after both flows have emitted once, then on every change of either.
    combine(
        growthEnabledFlow,
        SelfMediaContestManager.activityEnabled
    ) { growth, contest ->
        combineVisibility(growth, contest == true)
    }.collect(VisibilityCollector(activity))
}
