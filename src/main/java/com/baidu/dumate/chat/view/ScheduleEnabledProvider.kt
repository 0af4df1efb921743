/*
 * Reports whether schedule features are available, as ScheduleAccess decides on each call.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.module.schedule.ScheduleAccess

object ScheduleEnabledProvider : () -> Boolean {
    override fun invoke(): Boolean = ScheduleAccess.isAvailable()
}
