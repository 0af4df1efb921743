/*
 * Deletes a conversation by session ID, either with a caller-supplied callback or as a suspending
 * call that SessionDeleteCallback resumes. All calls share one tag, so cancelRequest or a
 * cancelled deleteSession cancels every delete request then in flight.
 */
package com.baidu.dumate.request

import androidx.compose.runtime.internal.StabilityInferred
import com.baidu.dumate.bean.BaseBean
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.suspendCancellableCoroutine

@StabilityInferred(parameters = 1)
class SessionDeleteRequest {
    /** 请求体：sessionID */
    data class Params(@SerializedName("sessionID") private val sessionID: String)

    /** 删除会话/对话（按 sessionID） */
    fun request(params: Params, callback: DuMateApiClient.ResponseCallback<BaseBean>) {
        val url = Hosts.pickByEnvironment(
            "/session/delete",
            "/v1/session/delete",
        )
        DuMateApiClient.Instance.postJson<BaseBean, Params>(
            url = url,
            tag = TAG,
            params = params,
            clazz = BaseBean::class.java,
            callback = callback,
        )
    }

    suspend fun deleteSession(sessionID: String): BaseBean = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancelRequest() }
        request(Params(sessionID), SessionDeleteCallback(continuation))
    }

    /** 取消当前请求 */
    fun cancelRequest() {
        DuMateApiClient.Instance.cancelByTag(TAG)
    }

    companion object {
        private const val TAG = "SessionDelete"
    }
}
