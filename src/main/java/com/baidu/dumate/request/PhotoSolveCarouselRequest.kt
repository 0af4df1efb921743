/*
 * Fetches the photo-solve carousel settings with one retrying GET and turns a successful reply
 * into a PhotoCarouselConfig through fromResult. A nonzero code or a missing result raises an
 * IOException carrying the code, message and logId instead. The nested data classes are the Gson
 * shape of the reply, with defaults for fields the body leaves out.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.net.URLEncoder

/**
 * 拍照解题轮播配置请求
 * Endpoint: nologin/photo_solve/carousel?clientType=mobile&version=xxx
 */
class PhotoSolveCarouselRequest {

    /** 拉取轮播配置 */
    suspend fun fetchCarousel(version: String = DeviceIds.CookieEncoder.version()): PhotoCarouselConfig {
        // Both query values are URL-encoded, so a version holding "&", "=" or spaces cannot split
        // into extra parameters.
        val path = "nologin/photo_solve/carousel?clientType=" + URLEncoder.encode("mobile", "UTF-8") + "&version=" + URLEncoder.encode(version, "UTF-8")
        val resp = ApiClient.Instance.getBodyWithRetry(path, tag = "PhotoSolveCarousel", clazz = Response::class.java)
        // Only code 0 with a non-null result counts as success; the success flag in the body is
        // not consulted.
        if (resp.code == 0 && resp.result != null) {
            return PhotoCarouselConfig.fromResult(resp.result)
        } else {
            throw IOException("code=${resp.code} msg=${resp.message} logId=${resp.logId}")
        }
    }

    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("success") val success: Boolean = false,
        @SerializedName("logId") val logId: String? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null
    )

    data class Result(
        @SerializedName("enabled") val enabled: Boolean = false,
        @SerializedName("intervalMs") val intervalMs: Long = 3000L,
        @SerializedName("items") val items: List<Item>? = null
    )

    data class Item(
        @SerializedName("order") val order: Int = 0,
        @SerializedName("text") val text: String = ""
    )

    companion object
}
