/*
 * Turns a session-list response into a FetchResult for a suspended caller. Its flag is true only
 * when the response arrived with code 0.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.bean.SessionListBean
import com.baidu.dumate.request.DuMateApiClient.ResponseCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class SessionPageCallback(
    private val continuation: CancellableContinuation<SessionSidebarRepository.FetchResult<SessionCreateBean>>
) : ResponseCallback<SessionListBean> {

    override fun onFailure(error: String) {
        // A transport failure looks like a nonzero code: empty items, flag false. Callers must
        // read the flag to tell an error from an empty page.
        continuation.resume(SessionSidebarRepository.FetchResult(emptyList(), false))
    }

    override fun onSuccess(data: SessionListBean) {
        if (data.code != 0) {
            continuation.resume(SessionSidebarRepository.FetchResult(emptyList(), false))
            return
        }

        // A null result with code 0 still counts as success: empty items, flag true.
        continuation.resume(
            SessionSidebarRepository.FetchResult(data.result ?: emptyList(), true)
        )
    }
}
