package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionCreateBean
import kotlinx.coroutines.CoroutineScope

internal class SessionCreator(
    private val repository: SessionSidebarRepository,
    private val source: String
) {
    suspend operator fun invoke(scope: CoroutineScope): SessionSidebarRepository.FetchResult<SessionCreateBean> {
        // Every session created here uses the constructor's source, the global workspace mode, and
        // is not archived.
        return repository.fetchSessionCreatePage(
            SessionSidebarRepository.SessionParams(
                source = source,
                workspaceMode = "global",
                archived = false
            )
        )
    }
}
