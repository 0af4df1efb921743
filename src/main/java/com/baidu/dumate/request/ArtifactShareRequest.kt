/*
 * Submits an artifact for sharing and returns an absolute share link, polling a second endpoint
 * when the submit reply carries only a share id. shareAndAwaitUrl sends SubmitParams and decodes a
 * SubmitResponse, then loops sending ResultParams and decoding a ResultResponse. toAbsoluteUrl
 * normalizes whichever URL comes back. A null response, a missing result or a failed status ends
 * in null rather than an exception.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.delay

class ArtifactShareRequest {

    /**
     * 提交分享并轮询结果，返回分享链接或 null。
     * 任一步骤（提交/取结果）失败都返回 null。
     */
    suspend fun shareAndAwaitUrl(artifactId: String, sessionId: String): String? {
        if (artifactId.isBlank() || sessionId.isBlank()) return null
        val client = DuMateApiClient

        val submit = client.postBodyWithRetry(
            path = "/artifacts/manage/share",
            tag = "ArtifactShare",
            body = SubmitParams(artifactId = artifactId, sessionId = sessionId),
            clazz = SubmitResponse::class.java,
        ) ?: return null

        val first = submit.result ?: return null
        // A URL in the submit reply skips polling entirely, so the share id is only needed when
        // that URL is absent.
        if (!first.shareUrl.isNullOrBlank()) return toAbsoluteUrl(first.shareUrl)
        val shareId = first.shareId
        if (shareId.isNullOrBlank()) return null

        // 异步任务：轮询 getShareResult 直到 done / failed，最多 10 次 × 5s = 50s
        repeat(10) {
            // The wait comes before each request, so the first check runs 5 s after submit and the
            // tenth at 50 s; a share still pending after that falls through to null.
            delay(5000L)
            val r = client.postBodyWithRetry(
                path = "/artifacts/manage/getShareResult",
                tag = "ArtifactShare",
                body = ResultParams(shareId = shareId, sessionId = sessionId, artifactId = artifactId),
                clazz = ResultResponse::class.java,
            ) ?: return null
            val res = r.result ?: return null
            // Any status other than done or failed, including null, keeps polling; done with a
            // null URL yields null.
            when (res.shareStatus) {
                "done" -> return res.shareUrl?.let(::toAbsoluteUrl)
                "failed" -> return null
                else -> Unit
            }
        }
        return null
    }

    /**
     * http and https URLs pass unchanged and anything else gets a fixed https host prepended with
     * no slash inserted, so "/s/abc" becomes host + "/s/abc".
     */
    fun toAbsoluteUrl(url: String): String =
        if (url.startsWith("http://") || url.startsWith("https://")) url
        else "https://www.app-portal.example$url"

    data class SubmitParams(
        @SerializedName("artifactId") val artifactId: String,
        @SerializedName("sessionId") val sessionId: String,
    )

    data class ResultParams(
        @SerializedName("shareId") val shareId: String,
        @SerializedName("sessionId") val sessionId: String,
        @SerializedName("artifactId") val artifactId: String,
    )

    data class SubmitResponse(@SerializedName("result") val result: SubmitResult? = null) {
        data class SubmitResult(
            @SerializedName("shareId") val shareId: String? = null,
            @SerializedName("shareUrl") val shareUrl: String? = null,
            @SerializedName("failReason") val failReason: String? = null,
        )
    }

    data class ResultResponse(@SerializedName("result") val result: ShareResult? = null) {
        data class ShareResult(
            @SerializedName("shareUrl") val shareUrl: String? = null,
            @SerializedName("shareStatus") val shareStatus: String? = null,
            @SerializedName("failReason") val failReason: String? = null,
        )
    }

    companion object
}
