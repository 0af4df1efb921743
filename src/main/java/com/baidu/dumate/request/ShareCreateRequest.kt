/*
 * Creates a share link by sending the share parameters to a path chosen by environment, then
 * checks the reply. The trace id read from the response headers goes into every failure and into
 * the result, so callers can match either outcome to the request. Problems raise ConsoleApiFailure
 * instead of returning null.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName

class ShareCreateRequest {

    /**
     * Reaches createShare calls, since they always use this shared TAG.
     */
    fun cancelShare() {
        ApiClient.cancelByTag(TAG)
    }

    suspend fun createShare(params: Params): CreateResult {
        val result = ApiClient.Instance.patchBodyWithRetry(
            path = Hosts.pickByEnvironment("/share/create", "/v1/share/create"),
            tag = TAG,
            body = params,
            clazz = Response::class.java
        )
        val traceId = extractTraceId(result.headers)
        // A missing body is reported as code -1, the same value Response takes when code is
        // absent.
        val raw = result.body
            ?: throw ConsoleApiFailure(-1, traceId, "create share returned empty response")

        if (raw.code != 0) {
            throw ConsoleApiFailure(raw.code, traceId, "create share failed: code=${raw.code} msg=${raw.message}")
        }

        // A blank url counts as missing; for example, "  " throws with the server's code, which is
        // 0 by this point.
        val url = raw.result?.url?.takeIf { it.isNotBlank() }
        if (url == null) {
            throw ConsoleApiFailure(raw.code, traceId, "create share missing url")
        }
        return CreateResult(url = url, traceId = traceId)
    }

    companion object {
        private const val TAG = "ShareCreate"
    }

    data class Params(
        @SerializedName("title") val title: String,
        @SerializedName("contentUrl") val contentUrl: String,
        @SerializedName("privacySetting") val privacySetting: String = "public",
        @SerializedName("fileList") val fileList: List<String> = emptyList(),
        @SerializedName("firstQuery") val firstQuery: String? = null,
        @SerializedName("firstRefs") val firstRefs: List<Any>? = null,
        @SerializedName("skills") val skills: List<Any> = emptyList()
    )

    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null
    ) {
        data class Result(
            @SerializedName("url") val url: String? = null
        )
    }
    data class CreateResult(
        val url: String,
        val traceId: String,
    )
}
