/*
 * Fetches an activity's status from the API. fetchInfo posts the activity id through ApiClient's
 * retrying POST and returns a non-null Result. A null response, a nonzero code or a missing result
 * each become an IOException. Every call carries this instance's tag, so release cancels only
 * calls made through it.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import java.io.IOException

class ActivityInfoRequest {
    private companion object {
        const val URL_ACTIVITY_INFO = "/activity/info"
    }

    /**
     * The tag embeds this instance's identity hash and is the key that release passes to
     * cancelByTag.
     */
    private val tag = "ActivityInfo-${System.identityHashCode(this)}"

    data class Params(
        @SerializedName("activityId")
        val activityId: String
    )

    data class Response(
        @SerializedName("code")
        val code: Int = -1,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("result")
        val result: Result? = null
    )

    data class Result(
        @SerializedName("enabled")
        val enabled: Boolean = false,
        @SerializedName("startAt")
        val startAt: Long = 0L,
        @SerializedName("endAt")
        val endAt: Long = 0L,
        @SerializedName("isNewUser")
        val isNewUser: Boolean = false,
        @SerializedName("isProOrMax")
        val isProOrMax: Boolean = false,
        @SerializedName("userJoined")
        val userJoined: Boolean = false
    )

    fun release() {
        ApiClient.Instance.cancelByTag(tag)
    }

    suspend fun fetchInfo(activityId: String): Result {
        // A blank id such as "  " fails with IllegalArgumentException before any network call.
        require(activityId.isNotBlank()) { "activityId is blank" }
        val response = ApiClient.Instance.postBodyWithRetry(
            path = URL_ACTIVITY_INFO,
            tag = tag,
            body = Params(activityId = activityId),
            clazz = Response::class.java
        ) ?: throw IOException("empty response")
        // Success needs both code 0 and a result, so code=0 with a null result still throws.
        if (response.code != 0 || response.result == null) {
            throw IOException("code=${response.code} msg=${response.message}")
        }
        return response.result!!
    }
}
