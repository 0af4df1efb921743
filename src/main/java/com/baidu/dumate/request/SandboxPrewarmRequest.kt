/*
 * Posts the input length to the sandbox prewarm endpoint and returns the parsed response, or a
 * default `Response` when no body arrives; `cancelPrewarm` stops pending prewarm calls through
 * their shared request tag.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName

/**
 * Sandbox prewarm API; posts to `/sandbox/prewarm` through [ApiClient].
 */
class SandboxPrewarmRequest {

    companion object {}

    data class Params(
        @SerializedName("inputLength") val inputLength: Int
    )

    data class Data(
        @SerializedName("status") val status: String? = null,
        @SerializedName("prewarmExpiresAt") val prewarmExpiresAt: Long? = null,
        @SerializedName("errorMsg") val errorMsg: String? = null
    )

    /**
     * `code` defaults to -1, which is also what `prewarm` returns when the response body is null.
     */
    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("msg") val msg: String? = null,
        @SerializedName("data") val data: Data? = null
    )

    /**
     * Trigger sandbox prewarm.
     * @param inputLength value sent to the server as `inputLength`
     */
    suspend fun prewarm(inputLength: Int): Response {
        ApiClient.Instance.refreshSessionIfNeeded()
        val headers = RequestHeaders.applyHeaders(RequestHeaders.buildHeaders())
        /**
         * A missing body becomes `Response()` with code -1, so callers always get a non-null value
         * to check.
         */
        return ApiClient.Instance.postWithRetry(
            path = "/sandbox/prewarm",
            tag = "SandboxPrewarm",
            body = Params(inputLength = inputLength),
            clazz = Response::class.java,
            headers = headers
        ).body ?: Response()
    }

    fun cancelPrewarm() {
        // This must match the tag used in `prewarm`; if the two strings differ, cancellation no
        // longer reaches prewarm calls.
        ApiClient.Instance.cancelByTag("SandboxPrewarm")
    }
}
