/*
 * Callable factory that builds a new default ScheduleRequest on each invocation.
 */
package com.baidu.dumate.request

import com.baidu.dumate.module.schedule.service.ScheduleRequest

internal object ScheduleRequestFactory {
    operator fun invoke() = ScheduleRequest()
}
