package com.baidu.dumate.module.schedule.fragment

import com.baidu.dumate.module.growth.GrowthPlanTaskReporter

/**
 * Every Throwable is swallowed, cancellation included, so callers never learn whether completion
 * failed.
 */
internal suspend fun clearTaskType(type: String) {
    try {
        GrowthPlanTaskReporter.completeTasks(type)
    } catch (_: Throwable) {
    }
}
