/*
 * Client for an artifact publishing service: fetchPublishInfo queries the state of one session and
 * path, and publish submits PublishParams. Both calls go through ApiClient.Instance with retry,
 * decode the reply as InfoResponse and return its result field. Companion helpers make random
 * lowercase alphanumeric strings and pick a download URL from a PublishInfo.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import java.net.URLEncoder
import kotlin.random.Random

class ArtifactPublishRequest {
    data class InfoResponse(
        @SerializedName("result")
        val result: PublishInfo? = null,
    ) {
        data class PublishInfo(
            @SerializedName("publishId")
            val publishId: String? = null,
            @SerializedName("publishStatus")
            val publishStatus: String? = null,
            @SerializedName("artifactSuffix")
            val artifactSuffix: String? = null,
            @SerializedName("urlPrefix")
            val urlPrefix: String? = null,
            @SerializedName("url")
            val url: String? = null,
            @SerializedName("timeUpdated")
            val timeUpdated: Long? = null,
            @SerializedName("reason")
            val reason: String? = null,
        )
    }

    data class PublishParams(
        @SerializedName("sessionId")
        val sessionId: String,
        @SerializedName("originPath")
        val originPath: String,
        @SerializedName("artifactSuffix")
        val artifactSuffix: String,
        @SerializedName("downloadUrl")
        val downloadUrl: String,
        @SerializedName("timeUpdated")
        val timeUpdated: Long,
    )

    suspend fun fetchPublishInfo(sessionId: String, originPath: String): InfoResponse.PublishInfo? {
        val url =
            "/artifacts/manage/publishInfo?sessionId=${URLEncoder.encode(sessionId, "UTF-8")}" +
                "&originPath=${URLEncoder.encode(originPath, "UTF-8")}"
        return ApiClient.Instance.getBodyWithRetry(
            url,
            tag = "ArtifactPublish",
            clazz = InfoResponse::class.java
        ).result
    }

    suspend fun publish(params: PublishParams): InfoResponse.PublishInfo? {
        val url = "/artifacts/manage/publish"
        val resp = ApiClient.Instance.postBodyWithRetry(
            url,
            tag = "ArtifactPublish",
            body = params,
            clazz = InfoResponse::class.java
        )
        // A null response and a response without a result both come back as null, so callers
        // cannot tell them apart.
        return resp?.result
    }

    companion object {
        /**
         * Each character is drawn on its own from the 36 symbols, so the default length gives
         * 36^12 possible strings; a length of zero or less repeats nothing and returns "".
         */
        fun randomString(length: Int = 12): String {
            val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
            val sb = StringBuilder()
            repeat(length) {
                sb.append(chars[Random.nextInt(chars.length)])
            }
            return sb.toString()
        }

        // Prefers the full url; otherwise joins urlPrefix and artifactSuffix
        fun resolveDownloadUrl(info: InfoResponse.PublishInfo?): String? {
            info ?: return null
            // A blank url counts as missing and falls through to the prefix and suffix.
            info.url?.takeIf { it.isNotBlank() }?.let { return it }
            val prefix = info.urlPrefix.orEmpty()
            val suffix = info.artifactSuffix.orEmpty()
            val combined = prefix + suffix
            // With prefix "a/" and suffix null the result is "a/"; if both are null the joined ""
            // is blank and null is returned.
            return combined.takeIf { it.isNotBlank() }
        }
    }
}
