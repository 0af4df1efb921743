/*
 * Builds SessionParams from the given source with isPinned set to true, then returns whatever
 * fetchSessionCreatePage yields for them, unchanged.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.request.SessionSidebarRepository.FetchResult
import com.baidu.dumate.request.SessionSidebarRepository.SessionParams

internal suspend fun SessionSidebarRepository.fetchPinnedSessionCreatePage(source: String): FetchResult<SessionCreateBean> {
    val resolvedParams = SessionParams(
        source = source,
        isPinned = true
    )
    return fetchSessionCreatePage(resolvedParams)
}
