/*
 * Builds full-screen and half-screen sandbox page URLs through one helper. Both public builders
 * pass a path and flags to buildUrl. buildUrl prefixes the BCE base URL, appends URL-encoded query
 * parameters and switches the test sandbox host to http. The full-screen variant sets
 * activeTakeover and a default upperEntrance; the half-screen variant sends neither.
 */
package sandbox

import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.RequestUrls
import java.net.URLEncoder

/**
 * 统一管理 sandbox / halfScreenSandbox 的 URL 拼接。
 */
object SandboxUrlBuilder {

    /**
     * These are getters, so the path is resolved on every call and not cached.
     */
    private val sandboxBase: String get() = RequestUrls.apiPath("/sandbox")
    private val halfScreenBase: String get() = RequestUrls.apiPath("/halfScreenSandbox")

    fun buildSandboxUrl(
        wsUrl: String,
        password: String?,
        sessionId: String,
        traceId: String?,
        sandboxId: String? = null,
        upperEntrance: String? = "trigger_takeover_popup"
    ): String = buildUrl(
        path = sandboxBase,
        wsUrl = wsUrl,
        password = password,
        sessionId = sessionId,
        sandboxId = sandboxId,
        traceId = traceId,
        activeTakeover = true,
        upperEntrance = upperEntrance
    )

    fun buildHalfScreenUrl(
        wsUrl: String,
        password: String?,
        sessionId: String,
        traceId: String?,
        sandboxId: String?
    ): String = buildUrl(
        path = halfScreenBase,
        wsUrl = wsUrl,
        password = password,
        sessionId = sessionId,
        sandboxId = sandboxId,
        traceId = traceId,
        activeTakeover = false,
        upperEntrance = null
    )

    private fun buildUrl(
        path: String,
        wsUrl: String,
        password: String?,
        sessionId: String,
        sandboxId: String?,
        traceId: String?,
        activeTakeover: Boolean,
        upperEntrance: String?
    ): String {
        // Trailing slashes are trimmed so that joining with a path that starts with '/' leaves a
        // single slash.
        val baseUrl = Hosts.resolveBaseUrl(Hosts.ApiType.BCE).trimEnd('/')
        val url = StringBuilder("$baseUrl$path").apply {
            append('?')
            // 用 buildList 收集 非空 query 参数
            val params = buildList {
                // ws is always added, even when empty; the other parameters are left out when null
                // or empty. The order here is the order in the query string. For example, wsUrl "a
                // b", sessionId "s", nulls elsewhere and activeTakeover false give
                // "?ws=a+b&sessionId=s".
                add("ws" to wsUrl)
                if (!password.isNullOrEmpty()) add("password" to password)
                if (sessionId.isNotEmpty()) add("sessionId" to sessionId)
                if (!sandboxId.isNullOrEmpty()) add("sandboxId" to sandboxId)
                if (activeTakeover) add("activeTakeover" to "1")
                if (!traceId.isNullOrEmpty()) add("traceId" to traceId)
                if (!upperEntrance.isNullOrEmpty()) add("upperEntrance" to upperEntrance)
            }
            append(params.joinToString("&") { (key, value) -> "${key}=${encode(value)}" })
        }.toString()
        // 测试环境的沙箱地址改用 http
        return if (url.startsWith("https://qasandbox.test.example")) {
            // Only the scheme is replaced; the host, path and query stay as built.
            url.replaceFirst("https://", "http://")
        } else url
    }

    /**
     * Form encoding: spaces become '+', and characters such as '&' and '=' inside values are
     * percent-escaped, so they cannot split parameters.
     */
    private fun encode(value: String) = URLEncoder.encode(value, Charsets.UTF_8.name())
}
