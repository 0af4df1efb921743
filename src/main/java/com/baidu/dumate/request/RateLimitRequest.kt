/*
 * Asks the server whether model calls are currently throttled and tells it to resume, both through
 * DuMateApiClient's retrying helpers. The check returns the throttle info, or a default
 * ModelThrottleInfo when the server sends none.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.PointsQuotaBean
import com.google.gson.annotations.SerializedName

class RateLimitRequest {

    /**
     * 积分限流检查
     * @param enableTimer 为 true 时附加 enableTimer=true 参数
     */
    suspend fun checkRateLimit(enableTimer: Boolean): PointsQuotaBean.ModelThrottleInfo {
        // With enableTimer true the suffix becomes "?clientType=mobile&enableTimer=true"; with
        // false it is "?clientType=mobile".
        val params = buildString {
            append("?clientType=$CLIENT_TYPE")
            if (enableTimer) {
                append("&enableTimer=true")
            }
        }
        val response = DuMateApiClient.Instance.getBodyWithRetry("/user/rate_limit/check$params", "RateLimit", CheckResponse::class.java)
        // Falls back to a default ModelThrottleInfo when either result or modelThrottleInfo is
        // null.
        return response.result?.modelThrottleInfo ?: PointsQuotaBean.ModelThrottleInfo()
    }

    suspend fun resume() {
        // Sends an empty body and discards the parsed reply.
        DuMateApiClient.Instance.postBodyWithRetry("/ratelimit/resume", "RateLimit", emptyMap<String, Any>(), ResumeResponse::class.java)
    }

    /**
     * The code field stays -1 when the reply omits it.
     */
    data class CheckResponse(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null
    ) {
        data class Result(
            @SerializedName("modelThrottleInfo") val modelThrottleInfo: PointsQuotaBean.ModelThrottleInfo? = null
        )
    }

    data class ResumeResponse(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null
    )

    companion object {
        private const val CLIENT_TYPE = "mobile"
    }
}
