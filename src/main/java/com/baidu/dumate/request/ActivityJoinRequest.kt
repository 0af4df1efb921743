/*
 * Joins a user to an activity. joinActivity posts the id with retry and returns only when code is
 * 0 and result is true. Every other outcome throws IOException, so the returned true carries no
 * further information. release cancels the calls tagged by this instance.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import java.io.IOException

class ActivityJoinRequest {
    private companion object {
        const val URL_ACTIVITY_JOIN = "/activity/join"
    }

    private val tag = "ActivityJoin-${System.identityHashCode(this)}"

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
        val result: Boolean = false
    )

    fun release() {
        ApiClient.Instance.cancelByTag(tag)
    }

    suspend fun joinActivity(activityId: String): Boolean {
        require(activityId.isNotBlank()) { "activityId is blank" }
        val response = ApiClient.Instance.postBodyWithRetry(
            path = URL_ACTIVITY_JOIN,
            tag = tag,
            body = Params(activityId = activityId),
            clazz = Response::class.java
        ) ?: throw IOException("empty response")
        // code=0 with result=false, or with the field absent so it keeps its false default, is
        // treated as failure.
        if (response.code != 0 || response.result != true) {
            throw IOException("code=${response.code} msg=${response.message}")
        }
        return true
    }
}
