package com.baidu.dumate.module.schedule.fragment

import com.baidu.dumate.module.growth.GrowthPlanTaskReporter
import kotlin.coroutines.cancellation.CancellationException

/**
 * Cancellation is rethrown; every other Throwable is swallowed, so callers never learn whether
 * completion failed.
 */
internal suspend fun clearTaskType(type: String) {
    try {
        GrowthPlanTaskReporter.completeTasks(type)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
    }
}
