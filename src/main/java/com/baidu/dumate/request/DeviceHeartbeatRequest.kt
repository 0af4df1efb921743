/*
 * Sends one asynchronous device heartbeat to the console host and only logs the outcome.
 * sendHeartbeat checks the login state and the device cuid, then posts the cuid as deviceId
 * through an OkHttp client derived from the app's shared one. That client ignores its cookie jar
 * and does not follow redirects, so a redirect stays visible. A 301/302 status, or a body that
 * BceSessionGuard recognises as a redirect, is treated as an expired session and handed back to
 * BceSessionGuard. Other failures are only logged, and nothing is returned or retried.
 */
package com.baidu.dumate.request

import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import device.DeviceInfo
import net.AppComponent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

class DeviceHeartbeatRequest {

    data class HeartbeatBody(
        @SerializedName("deviceId") val deviceId: String
    )

    /**
     * Because both fields have defaults, Gson can use the no-arg constructor, so a body without
     * code parses as -1 and is then logged as a failure.
     */
    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null
    )

    /**
     * 判断响应体是否表示重定向（会话过期）。
     */
    private fun isRedirectBody(body: String): Boolean = BceSessionGuard.isRedirectResponse(body)

    private fun onSessionExpired() = BceSessionGuard.handleSessionExpired()

    /**
     * 发送一次设备心跳：仅在普通用户已登录且 cuid 非空时发送。
     */
    fun sendHeartbeat() {
        val loginManager = LoginManager
        /**
         * Not-logged-in and enterprise sessions are skipped with a log line, and no request is
         * sent for them.
         */
        if (!loginManager.isLoggedIn()) {
            AppLogger.i("DeviceHeartbeat", "heartbeat skipped: not logged in")
            return
        }
        if (loginManager.isEnterpriseLogin()) {
            AppLogger.i("DeviceHeartbeat", "heartbeat skipped: enterprise login")
            return
        }

        val cuid = DeviceInfo.getCuid(DuMateApplication.Companion.getContext())
        /**
         * A null or empty cuid also ends the call without a request, since deviceId would be
         * blank.
         */
        if (cuid.isNullOrEmpty()) {
            AppLogger.warn("DeviceHeartbeat", "heartbeat skipped: cuid is empty")
            return
        }

        val url = Hosts.consoleUrl("/device/heartbeat")
        val json = GSON.toJson(HeartbeatBody(deviceId = cuid))
        val body: RequestBody = RequestBody.create(JSON_MEDIA_TYPE, json)
        /**
         * newBuilder keeps the app client's shared setup but overrides it here. NO_COOKIES stops
         * that client's jar from adding or storing cookies, so only the cookies attached below are
         * sent. Disabled redirects let a 301/302 reach onResponse instead of being followed, and
         * both timeouts are 10 seconds.
         */
        val client = AppComponent.getInstance().getOkHttpClient().newBuilder()
            .cookieJar(CookieJar.NO_COOKIES)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()

        val requestBuilder = Request.Builder().url(url).tag("DeviceHeartbeat").post(body)
        /**
         * The login cookie is attached to this request by hand because the client's cookie jar is
         * switched off.
         */
        DeviceIds.attachCookies(requestBuilder, loginManager.getCookie())

        /**
         * enqueue returns at once, and the callbacks run later on OkHttp's background threads.
         */
        client.newCall(requestBuilder.build()).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                AppLogger.warn("DeviceHeartbeat", "heartbeat error: " + e.message)
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // 检查 HTTP 301/302 重定向
                val code = response.code
                // Only 301 and 302 count as expiry here, while other 3xx codes go on to the body
                // check and then fail isSuccessful.
                if (code == 301 || code == 302) {
                    AppLogger.warn("DeviceHeartbeat", "heartbeat expired: received redirect $code")
                    // The body is not read on this path, so the response is closed here to free
                    // the connection.
                    response.close()
                    onSessionExpired()
                    return
                }
                // 检查响应体中的重定向
                val body = response.body?.string().orEmpty()
                if (isRedirectBody(body)) {
                    AppLogger.warn("DeviceHeartbeat", "heartbeat expired: redirect in response body")
                    onSessionExpired()
                    return
                }
                // The body has already been read in full, so it is included in the failure log.
                if (!response.isSuccessful) {
                    AppLogger.warn("DeviceHeartbeat", "heartbeat failed: http $code $body")
                    return
                }
                try {
                    val parsed = GSON.fromJson(body, Response::class.java)
                    // Only code 0 counts as success, and any other value, including the -1
                    // default, is logged with the server message.
                    if (parsed.code != 0) {
                        AppLogger.warn("DeviceHeartbeat", "heartbeat failed: code=${parsed.code} msg=${parsed.message}")
                    } else {
                        AppLogger.i("DeviceHeartbeat", "heartbeat success")
                    }
                } catch (e: Exception) {
                    AppLogger.warn("DeviceHeartbeat", "heartbeat parse error: " + e.message)
                }
            }
        })
    }

    companion object {
        /**
         * Both values are shared by every instance and every call.
         */
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        private val GSON = Gson()

    }
}
