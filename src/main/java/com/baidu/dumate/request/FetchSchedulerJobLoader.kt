/*
 * Exposes the repository's job-page fetch as a callable loader, always passing false to
 * fetchJobPage.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SchedulerJobBean
import kotlinx.coroutines.CoroutineScope

internal class FetchSchedulerJobLoader(
    private val repository: SessionSidebarRepository
) {
    suspend operator fun invoke(scope: CoroutineScope): SessionSidebarRepository.FetchResult<SchedulerJobBean> {
        return repository.fetchJobPage(false)
    }
}
