/*
 * Returns fetchJobPage(true) unchanged; syncSessions makes the same call for its job list.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SchedulerJobBean
import com.baidu.dumate.request.SessionSidebarRepository.FetchResult

internal suspend fun SessionSidebarRepository.loadScheduledJobs(): FetchResult<SchedulerJobBean> {
    return fetchJobPage(true)
}
