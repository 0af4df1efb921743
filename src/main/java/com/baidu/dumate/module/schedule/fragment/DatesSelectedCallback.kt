/*
 * A function object that passes a list of selected date numbers unchanged to
 * ScheduleTaskCreateView.setSelectedDates.
 */
package com.baidu.dumate.module.schedule.fragment

import com.baidu.dumate.module.schedule.view.ScheduleTaskCreateView

internal class DatesSelectedCallback(
    private val scheduleTaskCreateView: ScheduleTaskCreateView,
) : (List<Int>) -> Unit {
    override fun invoke(dates: List<Int>) {
        scheduleTaskCreateView.setSelectedDates(dates)
    }
}
