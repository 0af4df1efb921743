/*
 * Passes an interval amount and its ScheduleTaskCycleBottomSheet.IntervalUnit together to
 * ScheduleTaskCreateView.setInterval, unchanged and in the order they arrive.
 */
package com.baidu.dumate.module.schedule.fragment

import com.baidu.dumate.module.schedule.view.ScheduleTaskCreateView
import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet

internal class IntervalUnitSelectedCallback(
    private val scheduleTaskCreateView: ScheduleTaskCreateView,
) : (Int, ScheduleTaskCycleBottomSheet.IntervalUnit) -> Unit {
    override fun invoke(intervalValue: Int, intervalUnit: ScheduleTaskCycleBottomSheet.IntervalUnit) {
        scheduleTaskCreateView.setInterval(intervalValue, intervalUnit)
    }
}
