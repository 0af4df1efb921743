package com.baidu.dumate.request

import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession

/**
 * 服务地址统一配置
 *
 * ## 环境切换
 * 修改 [isOnline] 的返回值即可切换全部地址：
 * - `true`  = 线上环境（All Online）
 * - `false` = 沙盒环境（All Sandbox）
 */
object Hosts {

    /**
     * 环境开关：true = 线上环境，false = 沙盒环境
     */
    @JvmStatic
    fun isOnline(): Boolean = true

    /** 当前环境名称 */
    @JvmStatic
    fun environmentName(): String = if (isOnline()) "线上环境" else "沙盒环境"

    enum class ApiType {
        BCE, CONSOLE, DISPATCH, GATEWAY, WS
    }

    /**
     * Origin ("http://127.0.0.1:8080") that takes the place of the scheme and host of every base
     * here and of the other hosts the app names (see [atOrigin]); null keeps the values below. Set
     * by the JVM system property dumate.origin, or by a test.
     */
    @JvmStatic
    var origin: String? = System.getProperty("dumate.origin")

    /**
     * [url] with its scheme and host replaced by [origin] when one is set (ws/wss for a
     * WebSocket url), its path and query kept; otherwise [url] unchanged.
     */
    @JvmStatic
    fun atOrigin(url: String): String {
        val o = origin?.trimEnd('/') ?: return url
        val rest = url.substringAfter("://").let { if (it.contains('/')) "/" + it.substringAfter('/') else "" }
        val ws = url.startsWith("ws")
        return (if (ws) o.replaceFirst("http", "ws") else o) + rest
    }

    @JvmStatic
    fun resolveBaseUrl(type: ApiType): String = atOrigin(defaultBaseUrl(type))

    /** The base URL of [type] as pages are told it. */
    fun getHost(type: ApiType): String = resolveBaseUrl(type)

    private fun defaultBaseUrl(type: ApiType): String {
        val online = isOnline()
        return when (type) {
            ApiType.CONSOLE -> if (LoginManager.isEnterpriseLogin) {
                (if (online) "https://{domain}.assistant.example"
                else "http://{domain}.assistant-sandbox.example")
                    .replace("{domain}", EnterpriseSession.getDomain()) + "/api/dumate-enterprise/app"
            } else {
                if (online) "https://console.cloud.example/api/dumate"
                else "https://console-sandbox.cloud.example/api/dumate"
            }
            // Same host as enterprise CONSOLE, but without the API path suffix.
            ApiType.BCE -> if (LoginManager.isEnterpriseLogin) {
                (if (online) "https://{domain}.assistant.example"
                else "http://{domain}.assistant-sandbox.example")
                    .replace("{domain}", EnterpriseSession.getDomain())
            } else {
                if (online) "https://console.cloud.example"
                else "https://console-sandbox.cloud.example"
            }
            // DISPATCH, GATEWAY and WS ignore the login type; only isOnline changes them.
            ApiType.DISPATCH -> if (online) "https://svc.assistant.example/dispatch/clawguard"
            else "http://10.224.80.195/dispatch/clawguard"
            ApiType.GATEWAY -> if (online) "https://svc.assistant.example/gateway"
            else "https://svc.assistant.example/sandbox2-gateway"
            ApiType.WS -> if (online) "wss://svc.assistant.example/dispatchws/clawguard/communication/ws"
            else "ws://10.224.80.195/dispatchws/clawguard/communication/ws"
        }
    }

    @JvmStatic
    fun consoleUrl(subPath: String): String {
        val base = resolveBaseUrl(ApiType.CONSOLE)
        return base + normalizePath(subPath)
    }

    @JvmStatic
    fun pickByEnvironment(personal: String, enterprise: String): String {
        // This chooses by login type, not by online or sandbox environment.
        return if (LoginManager.isEnterpriseLogin) enterprise else personal
    }

    /** Picks by login state: [loggedIn] once signed in, [loggedOut] before. */
    @JvmStatic
    fun pathByLogin(loggedIn: String, loggedOut: String): String =
        if (LoginManager.isLoggedIn()) loggedIn else loggedOut

    @JvmStatic
    fun dispatchUrl(subPath: String): String {
        val base = resolveBaseUrl(ApiType.DISPATCH)
        return base + normalizePath(subPath)
    }

    @JvmStatic
    fun wsUrl(): String = resolveBaseUrl(ApiType.WS)

    @JvmStatic
    fun gatewayUrl(subPath: String): String {
        val base = resolveBaseUrl(ApiType.GATEWAY)
        return base + normalizePath(subPath)
    }

    /**
     * An empty path stays empty so the bare base is returned; "users" becomes "/users", and
     * "/users" is unchanged.
     */
    fun normalizePath(path: String): String {
        return if (path.isEmpty() || path.startsWith("/")) path else "/$path"
    }
}
