/*
 * Posts an activity id to the taglines endpoint through ApiClient's retrying post and returns the
 * banner result, turning a null response, a nonzero code or a missing result into an IOException.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import java.io.IOException

class ActivityTaglinesRequest {
    /**
     * The identity hash gives each instance its own tag, which is passed with every post it makes.
     */
    val tag = "ActivityTaglines-${System.identityHashCode(this)}"

    data class Params(
        @SerializedName("activityId") val activityId: String,
    )

    data class Result(
        @SerializedName("banner") val banner: String = "",
    )

    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null,
    )

    @Throws(IOException::class)
    suspend fun fetchActivityTaglines(activityId: String): Result {
        require(activityId.isNotBlank()) { "activityId is blank" }
        val resp = ApiClient.Instance.postBodyWithRetry(
            "/activity/taglines", tag,
            Params(activityId = activityId),
            Response::class.java,
        ) ?: throw IOException("empty response")
        /**
         * Only code 0 together with a non-null result counts as success; the message is used only
         * in the exception text.
         */
        if (resp.code != 0 || resp.result == null) {
            throw IOException("code=${resp.code} msg=${resp.message}")
        }
        return resp.result
    }
}
