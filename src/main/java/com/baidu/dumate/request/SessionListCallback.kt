/*
 * Lets a suspended caller wait for the session list. A transport failure resumes with an empty
 * list rather than an exception, and the response code is never checked.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.bean.SessionListBean
import com.baidu.dumate.request.DuMateApiClient.ResponseCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class SessionListCallback(
    private val continuation: CancellableContinuation<List<SessionCreateBean>>
) : ResponseCallback<SessionListBean> {

    override fun onFailure(error: String) {
        continuation.resume(emptyList())
    }

    override fun onSuccess(data: SessionListBean) {
        continuation.resume(data.result ?: emptyList())
    }
}
