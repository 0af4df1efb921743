/*
 * Queries a resource's subscription state and turns the callback-style answer into a suspending
 * Boolean. isAutoRenew URL-encodes the id, issues a GET through DuMateApiClient tagged with TAG,
 * and suspends until AutoRenewCallback resumes it. Cancelling the coroutine calls cancelQuery for
 * that tag. Only a zero code with a rule present yields true; every other reply and any failure
 * yield false.
 */
package com.baidu.dumate.request

import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.net.URLEncoder
import kotlin.coroutines.resume

/**
 * 资源订阅状态查询接口
 *
 * 用于判断资源是否为周期扣费（`code == 0 && result.rule != null`）。
 */
class SubscriptionQueryRequest {
    companion object {
        private const val TAG = "SubscriptionQuery"
    }


    fun cancelQuery() {
        DuMateApiClient.cancelByTag(TAG)
    }

    suspend fun isAutoRenew(resourceId: String?): Boolean {
        // A null, empty or whitespace-only id trims to an empty string and returns false without
        // sending any request.
        val safeResourceId = resourceId?.trim().orEmpty()
        if (safeResourceId.isEmpty()) {
            AppLogger.i(TAG, "isAutoRenew skipped: empty resourceId")
            return false
        }
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { cancelQuery() }
            // Encoding keeps characters in the id from breaking the query string, e.g. "a b&c"
            // becomes "a+b%26c".
            val encoded = URLEncoder.encode(safeResourceId, "UTF-8")
            val path = "/charge/resource/subscription/query?resourceId=$encoded"
            DuMateApiClient.getWithCallback(
                path,
                TAG,
                Response::class.java,
                AutoRenewCallback(continuation, safeResourceId)
            )
        }
    }

    /**
     * 响应体模型。
     */
    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null
    )

    data class Result(
        @SerializedName("rule") val rule: Rule? = null,
        @SerializedName("enableAutoRenew") val enableAutoRenew: Boolean = false
    )

    data class Rule(
        @SerializedName("renewTime") val renewTime: Int = 0,
        @SerializedName("renewTimeUnit") val renewTimeUnit: String? = null,
        @SerializedName("expireTime") val expireTime: Long = 0,
        @SerializedName("payChannel") val payChannel: String? = null
    )

    /**
     * 回调适配器。
     */
    private class AutoRenewCallback internal constructor(
        private val continuation: CancellableContinuation<Boolean>,
        private val resourceId: String
    ) : DuMateApiClient.ResponseCallback<Response> {
        override fun onSuccess(data: Response) {
            // Drops callbacks that arrive after the continuation was cancelled or already resumed.
            if (!continuation.isActive) return
            // A zero code with no rule counts as not recurring; enableAutoRenew is not consulted.
            val recurring = data.code == 0 && data.result?.rule != null
            AppLogger.i(TAG, "isAutoRenew success: resourceId=$resourceId recurring=$recurring")
            continuation.resume(recurring)
        }

        override fun onFailure(error: String) {
            if (!continuation.isActive) return
            AppLogger.w(TAG, "isAutoRenew failed: $error")
            // Failures resume with false rather than throwing, so the caller sees the same result
            // as for a non-recurring resource.
            continuation.resume(false)
        }
    }
}
