/*
 * Sends partial session updates, such as a title or read status, to an update path chosen by
 * environment, either as a suspending call or through a caller's callback. The suspending route
 * gives each call its own tag and records it in a shared set so cancelUpdate can reach it.
 * UpdateCallback then bridges the client callback into the coroutine. A nonzero response code or a
 * client failure surfaces there as an IOException.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.BaseBean
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SessionUpdateRequest {

    /**
     * Holds the tags of suspending calls that are still running; it is a concurrent set because
     * callers may add and remove entries at the same time.
     */
    private val callTags: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun cancelUpdate() {
        ApiClient.cancelByTag(TAG)
        // Callback-based calls all share the fixed TAG, so this one method cancels both kinds.
        callTags.forEach { ApiClient.cancelByTag(it) }
    }

    suspend fun updateTitle(sessionId: String, title: String): BaseBean {
        return sendUpdate(
            Params(
                sessionID = sessionId,
                title = title
            )
        )
    }

    suspend fun updateReadStatus(sessionId: String, readStatus: String): BaseBean {
        return sendUpdate(
            Params(
                sessionID = sessionId,
                readStatus = readStatus
            )
        )
    }

    suspend fun sendUpdate(body: Params): BaseBean {
        // Cancelling the coroutine cancels only this call, through a tag of its own.
        val callTag = "$TAG-${UUID.randomUUID()}"
        callTags.add(callTag)
        try {
            return suspendCancellableCoroutine { continuation ->
                continuation.invokeOnCancellation { ApiClient.cancelByTag(callTag) }
                postUpdate(body, UpdateCallback(continuation), callTag)
            }
        } finally {
            // Runs on success, exception or cancellation alike, so the set only holds calls still
            // in progress.
            callTags.remove(callTag)
        }
    }

    fun sendWithCallback(body: Params, callback: ApiClient.ResponseCallback<BaseBean>) {
        // The caller's callback gets the raw response, so a nonzero code reaches onSuccess here
        // rather than becoming an exception.
        postUpdate(body, callback, TAG)
    }

    private fun postUpdate(body: Params, callback: ApiClient.ResponseCallback<BaseBean>, tag: String) {
        ApiClient.Instance.postWithCallback(
            path = Hosts.pickByEnvironment("/session/update", "/v1/session/update"),
            body = body,
            tag = tag,
            clazz = BaseBean::class.java,
            callback = callback
        )
    }

    data class Params(
        @SerializedName("sessionID") val sessionID: String,
        @SerializedName("title") val title: String? = null,
        @SerializedName("time") val time: Time? = null,
        @SerializedName("readStatus") val readStatus: String? = null
    ) {
        data class Time(
            @SerializedName("archived") val archived: Long? = null
        )
    }

    private class UpdateCallback(
        private val continuation: CancellableContinuation<BaseBean>
    ) : ApiClient.ResponseCallback<BaseBean> {
        override fun onSuccess(data: BaseBean) {
            // A delivered response with a nonzero code counts as failure; for example, code=5
            // resumes with IOException "code=5 msg=…".
            if (data.code != 0) {
                continuation.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
                return
            }
            continuation.resume(data)
        }

        override fun onFailure(error: String) {
            continuation.resumeWithException(IOException(error))
        }
    }

    companion object {
        private const val TAG = "SessionUpdate"
    }
}
