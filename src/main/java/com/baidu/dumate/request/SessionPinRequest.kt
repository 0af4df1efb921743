/*
 * Pins or unpins a conversation by sending the session ID and the wanted pin state to the server.
 * The public request and cancelRequest use the shared tag. pinSession and setPinned give each call
 * its own tag, so cancelling one coroutine cancels only its own request. Both routes go through
 * the private request, which picks the path and posts the body.
 */
package com.baidu.dumate.request

import androidx.compose.runtime.internal.StabilityInferred
import com.baidu.dumate.bean.BaseBean
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID

@StabilityInferred(parameters = 1)
class SessionPinRequest {
    /** 请求体：sessionID, isPinned */
    data class Params(
        @SerializedName("sessionID") private val sessionID: String,
        @SerializedName("isPinned") private val isPinned: Boolean,
    )

    /** 置顶/取消置顶会话（携带 sessionID 和 isPinned） */
    fun request(params: Params, callback: DuMateApiClient.ResponseCallback<BaseBean>) {
        request(params, callback, TAG)
    }

    private fun request(params: Params, callback: DuMateApiClient.ResponseCallback<BaseBean>, tag: String) {
        val url = Hosts.pickByEnvironment(
            "/session/pin",
            "/v1/session/pin",
        )
        DuMateApiClient.Instance.postJson<BaseBean, Params>(
            url = url,
            tag = tag,
            params = params,
            clazz = BaseBean::class.java,
            callback = callback,
        )
    }

    /**
     * Suspends until SessionPinCallback resumes. Cancelling the coroutine also cancels the request
     * through its own per-call tag.
     */
    suspend fun pinSession(params: Params): BaseBean = suspendCancellableCoroutine { continuation ->
        val tag = "$TAG-${UUID.randomUUID()}"
        // The random UUID suffix makes this tag unique, so this cancellation leaves other pin
        // calls and shared-tag requests running.
        continuation.invokeOnCancellation { DuMateApiClient.Instance.cancelByTag(tag) }
        request(params, SessionPinCallback(continuation), tag)
    }

    suspend fun setPinned(sessionID: String, pinned: Boolean): BaseBean =
        pinSession(Params(sessionID, pinned))

    /** 取消当前请求 */
    fun cancelRequest() {
        // This reaches only requests sent through the public request method. Calls made through
        // pinSession carry their own tags and are not cancelled here.
        DuMateApiClient.Instance.cancelByTag(TAG)
    }
    companion object {
        private const val TAG = "SessionPin"
    }
}
