/*
 * Turns a DuMateApiClient response callback into the result of a suspended coroutine, so transport
 * failures and server-side errors both surface as an IOException.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.BaseBean
import kotlinx.coroutines.CancellableContinuation
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SessionDeleteCallback(
    private val continuation: CancellableContinuation<BaseBean>,
) : DuMateApiClient.ResponseCallback<BaseBean> {
    override fun onFailure(error: String) {
        continuation.resumeWithException(IOException(error))
    }

    override fun onSuccess(data: BaseBean) {
        // Only code 0 counts as success; code 5 with message busy resumes with IOException("code=5
        // msg=busy").
        if (data.code != 0) {
            continuation.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
        } else {
            continuation.resume(data)
        }
    }
}
