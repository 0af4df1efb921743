/*
 * Turns an ApiClient callback for the improvement update into a result for the waiting coroutine,
 * whether the update is sent by POST or by GET.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.UserImprovementBean
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class ImprovementUpdateCallback(
    private val continuation: CancellableContinuation<UserImprovementBean>
) : ApiClient.ResponseCallback<UserImprovementBean> {
    override fun onFailure(error: String) {
        continuation.resumeWithException(IOException(error))
    }

    override fun onSuccess(data: UserImprovementBean) {
        // Only code 0 passes the bean through. A non-zero code becomes an IOException carrying
        // both code and message, and the early return keeps the continuation from being resumed
        // twice.
        if (data.code != 0) {
            continuation.resumeWithException(
                IOException("code=${data.code} msg=${data.message}")
            )
            return
        }
        continuation.resume(data)
    }
}
