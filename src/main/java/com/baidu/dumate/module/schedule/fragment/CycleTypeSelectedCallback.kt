/*
 * Forwards a cycle type picked from ScheduleTaskCycleBottomSheet to
 * ScheduleTaskCreateView.setSelectedCycleType. As a function-typed class, it can be passed
 * wherever a (CycleType) -> Unit lambda is expected.
 */
package com.baidu.dumate.module.schedule.fragment

import com.baidu.dumate.module.schedule.view.ScheduleTaskCreateView
import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet

internal class CycleTypeSelectedCallback(
    private val scheduleTaskCreateView: ScheduleTaskCreateView,
) : (ScheduleTaskCycleBottomSheet.CycleType) -> Unit {
    override fun invoke(cycleType: ScheduleTaskCycleBottomSheet.CycleType) {
        scheduleTaskCreateView.setSelectedCycleType(cycleType)
    }
}
