/*
 * Exchanges a BDUSS value for login cookies by sending one GET to the postlogin endpoint with
 * redirects disabled, so the 302 itself can be examined. loginWithBduss picks the online or test
 * login origin, builds the request with the common headers plus the login type and BDUSS, and
 * hands the async response to LoginCookieCallback. That callback sorts the outcome. A non-302
 * status, a Location pointing back to the login origin, or no bce-sessionid cookie each become a
 * LoginResult failure. Otherwise the parsed Set-Cookie map is delivered. I/O errors become Network
 * unless the call was cancelled.
 */
package com.baidu.dumate.request

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 独立完成登录态获取和校验的工具类。
 *
 * 不复用 ApiClient，纯 OkHttp followRedirects=false 直接处理 302 响应。
 */
class LoginCookieFetcher {

    companion object {
        private const val LOGIN_URL_ONLINE = "https://login.bce.baidu.com"
        private const val LOGIN_URL_TEST = "https://login.bcetest.baidu.com"
    }

    sealed class LoginResult {
        data class UnexpectedStatus(val httpCode: Int) : LoginResult()
        data class RedirectToLogin(val location: String) : LoginResult()
        data class MissingSessionId(val httpCode: Int, val cookieNames: String) : LoginResult()
        data class Network(val cause: IOException) : LoginResult()
    }

    interface CookieCallback {
        fun onCookiesReceived(cookies: Map<String, String>)
        fun onLoginFailed(result: LoginResult)
    }

    fun loginWithBduss(bduss: String, callback: CookieCallback) {
        // The same origin string is passed to the callback, so the redirect-to-login check
        // compares against the origin this request actually used.
        val loginUrl = Hosts.atOrigin(if (Hosts.isOnline()) LOGIN_URL_ONLINE else LOGIN_URL_TEST)
        val url = "$loginUrl/postlogin/passport/wap?activate=true"

        val client = createHttpClient()
        val requestBuilder = Request.Builder()
            .url(url)
            .get()
        CommonHeaders.addHeaders(
            requestBuilder, mapOf(
                "bce-login-type" to "PASSPORT",
                "BDUSS" to bduss
            )
        )

        client.newCall(requestBuilder.build()).enqueue(LoginCookieCallback(callback, loginUrl, this))
    }

    /**
     * A new client is built per login. With redirects enabled OkHttp would follow the 302, and the
     * Location and Set-Cookie headers of that response would never reach onResponse.
     */
    private fun createHttpClient() = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    /**
     * Only the name=value part before the first ';' of each Set-Cookie header is kept, and
     * attributes are dropped. Entries with no '=' or an empty name are skipped, and a later header
     * with the same name overwrites an earlier one. For example, "bce-sessionid=abc; Path=/"
     * yields bce-sessionid -> abc.
     */
    private fun parseSetCookies(response: Response): Map<String, String> {
        val cookies = mutableMapOf<String, String>()
        for (setCookie in response.headers("Set-Cookie")) {
            val namePart = setCookie.split(";").firstOrNull()?.trim() ?: continue
            val eqIndex = namePart.indexOf('=')
            if (eqIndex <= 0) continue
            val name = namePart.substring(0, eqIndex).trim()
            val value = unquoteCookieValue(namePart.substring(eqIndex + 1).trim())
            if (name.isNotEmpty()) cookies[name] = value
        }
        return cookies
    }

    private fun unquoteCookieValue(value: String): String {
        if (value.length < 2 || !value.startsWith('"') || !value.endsWith('"')) {
            return value.replace("\\\\", "\\")
        }

        // Escaped backslashes are parked as a NUL placeholder first, so the backslash in an
        // escaped quote is not consumed by the first replacement. Then \" becomes a quote and the
        // placeholder becomes a single backslash.
        val inner = value.substring(1, value.length - 1)
        val sentinel = '\u0000'
        return inner
            .replace("\\\\", sentinel.toString())
            .replace("\\\"", "\"")
            .replace(sentinel.toString(), "\\")
    }

    private class LoginCookieCallback(
        private val callback: CookieCallback,
        private val loginUrl: String,
        private val fetcher: LoginCookieFetcher,
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            // A cancelled call reports nothing to the CookieCallback.
            if (call.isCanceled()) return
            callback.onLoginFailed(LoginResult.Network(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response on every early return below.
            response.use {
                val httpCode = response.code

                // Only exactly 302 counts as a login, so a 200 or 301 is reported as
                // UnexpectedStatus with that code.
                if (httpCode != 302) {
                    callback.onLoginFailed(LoginResult.UnexpectedStatus(httpCode))
                    return
                }

                // 重定向回登录页说明登录态无效
                val location = response.header("Location")
                // A missing Location header is not a failure by itself; the cookie check still
                // decides.
                if (location != null && location.contains(loginUrl)) {
                    callback.onLoginFailed(LoginResult.RedirectToLogin(location))
                    return
                }

                val cookies = fetcher.parseSetCookies(response)
                val sessionId = cookies["bce-sessionid"]
                if (sessionId.isNullOrEmpty()) {
                    // The failure carries only the cookie names, comma-joined, and never their
                    // values.
                    callback.onLoginFailed(LoginResult.MissingSessionId(httpCode, cookies.keys.joinToString(",")))
                    return
                }
                callback.onCookiesReceived(cookies)
            }
        }
    }
}
