/*
 * Posts a conversation's ID and messages to the moment prefill endpoint and turns the JSON reply
 * into a Result of background images, summary and type. The nested data classes form the request
 * body as Params, then Content, then PrefillMessage, then PrefillFile. prefill reads the reply's
 * "result" object loosely: a missing result raises IOException, while missing or null fields fall
 * back to empty values.
 */
package com.baidu.dumate.request

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.io.IOException

/**
 * 动态发布预填接口。
 *
 * 根据 conversation_id 与会话消息请求预填内容，解析背景图列表、摘要与类型。
 */
class DaziMomentPrefillRequest {

    /** 背景图信息 */
    data class BgImage(
        val bos: String,
        val public: String,
        val version: String?
    )

    /** 广场背景图，orientation 为其所在列表（horizontal / vertical） */
    data class ImageItem(
        val bos: String,
        val publicUrl: String,
        val orientation: String
    )

    /** 请求根字段 */
    data class Params(
        @SerializedName("type") val type: String?,
        @SerializedName("content") val content: Content
    )

    /** 请求 content 字段 */
    data class Content(
        @SerializedName("conversation_id") val conversationId: String,
        @SerializedName("messages") val messages: List<PrefillMessage>
    )

    /** 预填请求消息 */
    data class PrefillMessage(
        @SerializedName("role") val role: String,
        @SerializedName("content") val content: String,
        @SerializedName("files") val files: List<PrefillFile>?
    )

    data class PrefillFile(
        @SerializedName("type") val type: String,
        @SerializedName("name") val name: String
    )

    /** 预填结果 */
    data class Result(
        val imgList: List<BgImage>,
        val summary: String,
        val type: String
    )

    /**
     * 预填。
     *
     * @param params 请求参数
     * @return 预填结果
     */
    suspend fun prefill(params: Params): Result {
        /**
         * The two candidate paths differ only by the /v1 prefix, and Hosts decides which one the
         * current environment gets.
         */
        val path = Hosts.pickByEnvironment(
            "/share/square/create/prefill",
            "/v1/share/square/create/prefill"
        )
        /**
         * The reply is read as an untyped JsonElement so fields can be checked one by one below,
         * and it may be null.
         */
        val resp = ApiClient.Instance.postBodyWithRetry(
            path,
            "DaziMomentPrefill",
            params,
            JsonElement::class.java
        )
        val rootObj = resp?.asJsonObject
        /**
         * A null response or an absent result key raises IOException, but a result that is present
         * and not an object (JSON null included) makes asJsonObject throw IllegalStateException
         * instead.
         */
        val resultObj = rootObj?.get("result")?.asJsonObject
            ?: throw IOException("dazi moment prefill empty result")
        /**
         * Both key spellings are accepted, with "imglist" tried first, and if neither holds an
         * array the list is empty, so Result.imgList is never null.
         */
        val imgListArray = when {
            resultObj.get("imglist")?.isJsonArray == true -> resultObj.getAsJsonArray("imglist")
            resultObj.get("imgList")?.isJsonArray == true -> resultObj.getAsJsonArray("imgList")
            else -> JsonArray()
        }
        /**
         * Elements that are not objects, or that lack a usable bos, are dropped, so [{"bos":"a"},
         * 5, {"public":"p"}] yields only BgImage("a", "", null).
         */
        val imgList = imgListArray.mapNotNull { elem ->
            if (!elem.isJsonObject) return@mapNotNull null
            val obj = elem.asJsonObject
            // takeIf removes JSON null before asString, which would throw on JsonNull, while a bos
            // given as an object or array still throws.
            val bos = obj.get("bos")?.takeIf { !it.isJsonNull }?.asString ?: return@mapNotNull null
            val public = obj.get("public")?.takeIf { !it.isJsonNull }?.asString ?: ""
            val version = obj.get("version")?.takeIf { !it.isJsonNull }?.asString
            BgImage(bos, public, version)
        }
        val summary = resultObj.get("summary")?.takeIf { !it.isJsonNull }?.asString ?: ""
        val type = resultObj.get("type")?.takeIf { !it.isJsonNull }?.asString ?: ""
        return Result(imgList, summary, type)
    }

    companion object
}
