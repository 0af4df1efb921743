/*
 * Forwards a page's bridge request to the console host over OkHttp and answers the page through
 * the bridge callback. request reads path (falling back to url), method, headers and body from the
 * params. It builds the request inside runCatching, then enqueues it on one lazily created shared
 * client. A missing path, a build error, a network failure and a response each end in one
 * sendCallback for the given callbackId.
 */
package com.baidu.dumate.bridge

import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.RequestHeaders
import com.baidu.tzeditor.base.utils.AppLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * 页面经 `network.request` / `consoleProxy.request` 发出的控制台接口请求。
 * 只发往控制台域名（[Hosts.consoleUrl] 拼接 path），带上应用的 Cookie 与企业登录请求头，
 * 结果以 {success, statusCode, data} 回传页面。
 */
object ConsoleProxyOwner {

    private const val TAG = "ConsoleProxy"

    /**
     * One client for all requests, built on first use, so nothing is created until a page calls
     * request.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }

    fun request(params: JSONObject, callbackId: String, bridge: WebBridge) {
        // path wins over url; if both are absent the empty default leads to the missing-path
        // answer below.
        val path = params.optString("path", params.optString("url", ""))
        if (path.isEmpty()) {
            bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", "missing path"))
            return
        }
        // Upper-casing makes "get" and "GET" compare equal in the GET/HEAD check below.
        val method = params.optString("method", "GET").uppercase()
        val headers = HashMap<String, String>()
        params.optJSONObject("headers")?.let { obj ->
            obj.keys().forEach { key -> headers[key] = obj.optString(key) }
        }
        // A missing or JSON-null body becomes no body; objects, arrays and plain values are all
        // sent as their string text.
        val bodyText = when (val body = params.opt("body")) {
            null, JSONObject.NULL -> null
            is JSONObject, is JSONArray -> body.toString()
            else -> body.toString()
        }
        // Building can throw, for example when the URL cannot be parsed; such errors are answered
        // to the page instead of escaping.
        val request = runCatching {
            val builder = Request.Builder().url(Hosts.consoleUrl(path))
            // header() replaces any earlier value of the same name, so a later pair with that name
            // wins.
            RequestHeaders.applyHeaders(headers).forEach { (name, value) -> builder.header(name, value) }
            val requestBody = bodyText?.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // GET and HEAD carry no body; other methods without one send an empty body.
            if (method == "GET" || method == "HEAD") {
                builder.method(method, null)
            } else {
                // OkHttp rejects a null body for methods such as POST, hence the zero-length
                // fallback.
                builder.method(method, requestBody ?: ByteArray(0).toRequestBody(null))
            }
            builder.build()
        }.getOrElse { e ->
            bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", e.message ?: "bad request"))
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppLogger.w(TAG, "request failed: $path ${e.javaClass.simpleName}")
                bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", e.message ?: "network error"))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even when reading the body fails.
                response.use {
                    val text = try {
                        it.body?.string().orEmpty()
                    } catch (e: IOException) {
                        // A body read error is answered like a network failure; returning here
                        // keeps the success callback from firing as well.
                        onFailure(call, e)
                        return
                    }
                    // success mirrors isSuccessful (2xx), so a 404 still arrives with statusCode
                    // 404 and its body text as data rather than through onFailure.
                    bridge.sendCallback(
                        callbackId,
                        JSONObject()
                            .put("success", it.isSuccessful)
                            .put("statusCode", it.code)
                            .put("data", text)
                    )
                }
            }
        })
    }
}
