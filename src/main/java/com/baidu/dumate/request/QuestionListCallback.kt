/*
 * Lets a suspended caller wait for the question list. Each response resumes the continuation once:
 * with the result, or with an IOException for a transport failure or a nonzero code.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.QuestionListBean
import com.baidu.dumate.bean.QuestionRequestBean
import com.baidu.dumate.request.DuMateApiClient.ResponseCallback
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class QuestionListCallback(
    private val continuation: CancellableContinuation<List<QuestionRequestBean>>
) : ResponseCallback<QuestionListBean> {

    override fun onFailure(error: String) {
        continuation.resumeWithException(IOException(error))
    }

    override fun onSuccess(data: QuestionListBean) {
        if (data.code != 0) {
            continuation.resumeWithException(
                IOException("code=${data.code} msg=${data.message}")
            )
            // Without this return, the continuation would resume a second time, which throws.
            return
        }

        // A zero code with a null result resumes with an empty list.
        continuation.resume(data.result ?: emptyList())
    }
}
