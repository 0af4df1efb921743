/*
 * Carries a schedule's settings; CronConverter uses weekdays only for Weekly, dates only for
 * Monthly, and intervalMinutes only for FixedInterval.
 */
package app.schedule

import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet.CycleType

data class ScheduleCreateForm(
    val name: String,
    val instruction: String,
    val cycleType: CycleType,
    val hour: Int,
    val minute: Int,
    val weekdays: List<Int>,
    val dates: List<Int>,
    val intervalMinutes: Int,
    val computerEnabled: Boolean,
    val workspaceName: String? = null,
)
