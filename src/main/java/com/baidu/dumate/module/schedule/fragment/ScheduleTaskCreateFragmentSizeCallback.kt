/*
 * Relays an added count and a total count to ScheduleTaskCreateView.updateJobs, keeping the order
 * addedCount, then totalCount.
 */
package com.baidu.dumate.module.schedule.fragment

import com.baidu.dumate.module.schedule.view.ScheduleTaskCreateView

internal class ScheduleTaskCreateFragmentSizeCallback(
    private val scheduleTaskCreateView: ScheduleTaskCreateView,
) : (Int, Int) -> Unit {
    override fun invoke(addedCount: Int, totalCount: Int) {
        scheduleTaskCreateView.updateJobs(addedCount, totalCount)
    }
}
