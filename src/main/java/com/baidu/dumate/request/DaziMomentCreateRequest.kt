/*
 * Publishes a new moment and returns a code for sharing it. Params, with its nested Skill entries,
 * is sent as a POST body with Gson field names. The reply is read into Response, and its nested
 * Result carries either a shareCode or a url. createDaziMoment picks the path, posts with retry,
 * checks the status code and then picks the value to return.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import java.io.IOException

/** 创建搭子动态，返回可分享的 shareCode。 */
class DaziMomentCreateRequest {

    companion object {}
    /**
     * Only title and contentUrl are required; fileList and skills default to empty lists, while
     * the other optional fields default to null.
     */
    data class Params(
        @SerializedName("title") val title: String,
        @SerializedName("contentUrl") val contentUrl: String,
        // 以下字段可选，默认为空
        @SerializedName("type") val type: String? = null,
        @SerializedName("coverUrl") val coverUrl: String? = null,
        @SerializedName("mobileUrl") val mobileUrl: String? = null,
        @SerializedName("coverVersion") val coverVersion: String? = null,
        @SerializedName("author") val author: String? = null,
        @SerializedName("fileList") val fileList: List<String> = emptyList(),
        @SerializedName("firstQuery") val firstQuery: String? = null,
        @SerializedName("firstRefs") val firstRefs: List<Any>? = null,
        @SerializedName("firstRefStatus") val firstRefStatus: String? = null,
        @SerializedName("skills") val skills: List<Skill> = emptyList(),
        @SerializedName("summary") val summary: String? = null,
        @SerializedName("achievementShow") val achievementShow: String? = null,
        @SerializedName("achievementDesc") val achievementDesc: String? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("momentType") val momentType: String? = null,
        @SerializedName("platform") val platform: String? = null,
        @SerializedName("tag") val tag: List<String>? = null,
        @SerializedName("rootCode") val rootCode: String? = null
    )

    /**
     * A skill attached to the moment, where only name is required.
     */
    data class Skill(
        @SerializedName("name") val name: String,
        @SerializedName("url") val url: String? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("version") val version: String? = null
    )

    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null
    ) {
        data class Result(
            @SerializedName("shareCode") val shareCode: String? = null,
            @SerializedName("url") val url: String? = null
        )
    }

    suspend fun createDaziMoment(params: Params): String {
        // Picks one of two path variants through Hosts, depending on the environment.
        val path = Hosts.pickByEnvironment(
            "/share/create",
            "/v1/share/create"
        )
        // A null reply from the retrying post is turned into an IOException, so callers deal with
        // a single exception type.
        val resp = ApiClient.Instance.postBodyWithRetry(
            path,
            "DaziMomentCreate",
            params,
            Response::class.java
        ) ?: throw IOException("create dazi moment returned empty response")

        // Any nonzero code fails before result is read, even if a shareCode came back.
        if (resp.code != 0) {
            throw IOException("create dazi moment failed: code=${resp.code} msg=${resp.message}")
        }
        // shareCode 为空时退回使用 url
        val shareCode = resp.result?.shareCode?.takeIf { it.isNotBlank() }
            ?: resp.result?.url?.takeIf { it.isNotBlank() }
            ?: throw IOException("create dazi moment missing shareCode")
        // A blank shareCode falls back to url: for shareCode "" and url "x", "x" is returned, and
        // if both are blank or null an IOException is thrown.
        return shareCode
    }
}
