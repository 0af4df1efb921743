/*
 * Routes scheme URIs to registered handlers by a normalized path key built from the URI's host and
 * path, and reports each launch for growth statistics before dispatching. registerDefaultHandlers
 * fills both the handlers map and the registeredHandlers list; until it runs, every lookup ends in
 * HandlerNotFoundError. Each dispatch entry runs resolveKey, then reportLaunch, then the handler
 * lookup, then parseQueryParams, and then calls the handler. The Activity entries try
 * handleInActivity before handle, and any null result becomes NotImplementedError. reportLaunch
 * wraps its work in runCatching, so a reporting exception does not stop the dispatch.
 */
package com.baidu.dumate.scheme

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.baidu.dumate.module.growth.GrowthReporter
import com.baidu.dumate.request.ActivityStatusRequest
import com.baidu.dumate.request.DistributionRegisterRequest
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.ubc.UbcLogger
import org.json.JSONObject

/**
 * 统一 Scheme 路由服务。
 */
object SchemeService {

    /**
     * Returns the singleton itself, so SchemeService.instance and SchemeService refer to the same
     * object.
     */
    val instance: SchemeService get() = this
    /**
     * Holds the decoded, trimmed track, sub_track and dutoken values; parseDistributionParams
     * builds it only when track or dutoken is non-empty, so a URL with only sub_track yields null.
     */
    data class DistributionParams(val track: String, val subTrack: String, val duToken: String)

    private const val TAG = "SchemeService"
    private var schemeName = "dumate"
    /**
     * Records each path with its handler's class simpleName; registerHandler removes the
     * superseded record when a path is registered again, so each path keeps one entry here.
     */
    private val registeredHandlers = mutableListOf<SchemeRegistration>() // 用于维护管理已注册handler映射
    /**
     * Keyed by normalized path such as "/chat/open"; a later registration for the same path
     * replaces the earlier handler.
     */
    private val handlers = mutableMapOf<String, SchemeHandler>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /** resolveKey 在 handlers 中有对应处理器即返回 true。 */
    fun canHandle(uri: Uri): Boolean {
        val key = resolveKey(uri) ?: return false
        return handlers.containsKey(key)
    }

    private fun safeDecode(s: String?): String {
        if (s == null) return ""
        // A null input becomes an empty string so callers can trim without null checks, and a
        // failed decode falls back to the raw string.
        return runCatching { Uri.decode(s) }.getOrNull() ?: s
    }

    /** 带 Activity 的同步分发入口，在调用线程直接执行。 */
    fun dispatchFromActivity(activity: Activity, uri: Uri): SchemeResult? {
        AppLogger.i(TAG, "dispatchSync(activity, uri): $uri from ${activity.javaClass.simpleName}")
        val key = resolveKey(uri) ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        // Reporting runs after the key resolves but before the handler lookup, so a launch for an
        // unregistered path is still reported.
        reportLaunch(uri)
        val handler = handlers[key] ?: return SchemeResult.Failure(
            SchemeError.HandlerNotFoundError(key),
        )
        val params = parseQueryParams(uri)
        return handler.handleInActivity(activity, uri, params)
            ?: handler.handle(uri, params)
            ?: SchemeResult.Failure(SchemeError.NotImplementedError)
    }

    /** 无 Activity 的同步分发入口：返回结果由调用方决定如何展示错误。 */
    fun dispatch(uri: Uri): SchemeResult? {
        AppLogger.i(TAG, "dispatchSync(uri): $uri")
        val key = resolveKey(uri) ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        reportLaunch(uri)
        val handler = handlers[key] ?: return SchemeResult.Failure(SchemeError.HandlerNotFoundError(key))
        // Without an Activity only handle is tried, and a null result becomes NotImplementedError.
        return handler.handle(uri, parseQueryParams(uri)) ?: SchemeResult.Failure(SchemeError.NotImplementedError)
    }

    /** 剪贴板入口。 */
    fun dispatchFromClipboard(activity: Activity, uri: Uri): SchemeResult {
        AppLogger.i(TAG, "dispatchSyncFromClipboard(activity, uri): $uri from ${activity.javaClass.simpleName}")
        val key = resolveKey(uri) ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        reportLaunch(uri, "clip")
        val handler = handlers[key] ?: return SchemeResult.Failure(SchemeError.HandlerNotFoundError(key))
        val params = parseQueryParams(uri)
        // This is added after parsing, so it overwrites any isFromClipboard query parameter of the
        // same name.
        params.put("isFromClipboard", "1")
        return handler.handleInActivity(activity, uri, params) ?: handler.handle(uri, params) ?: SchemeResult.Failure(SchemeError.NotImplementedError)
    }

    /** 解析 URL 字符串后按剪贴板入口分发。 */
    fun dispatchUrl(activity: Activity, urlString: String): SchemeResult {
        val uri = Uri.parse(urlString) ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        // A parsed string always goes through the clipboard entry, so the params carry
        // isFromClipboard=1 and the launch is reported with source "clip".
        return dispatchFromClipboard(activity, uri)
    }

    /**
     * 从 scheme URI 解析路由 key（用于 handlers 的 path key）。
     * 支持两种格式：
     * - scheme://chat/open?xxx  → host="chat", path="/open" → key="/chat/open"
     * - scheme:///chat/open?xxx → host=null/空, path="/chat/open" → key="/chat/open"
     */
    private fun resolveKey(uri: Uri): String? {
        return if (!uri.host.isNullOrEmpty()) {
            val p = uri.path
            normalizePath("/${uri.host}${p ?: ""}")
        } else {
            val p = uri.path
            if (p.isNullOrEmpty()) null else normalizePath(p)
        }
    }

    /** 按顺序提取查询参数，缺失值记为空串。 */
    private fun parseQueryParams(uri: Uri): MutableMap<String, String> {
        val out = mutableMapOf<String, String>()
        // getQueryParameter returns only the first value of a repeated name, already decoded, and
        // mutableMapOf keeps the order in which names are first seen.
        uri.queryParameterNames?.forEach { name ->
            out[name] = uri.getQueryParameter(name) ?: ""
        }
        return out
    }

    fun getSchemeName() = schemeName

    /** 规范化 path：确保以 / 开头、去尾 /，与 registerHandler 中 normalizePath(path) 一致。 */
    private fun normalizePath(path: String): String {
        var p = path.trim()
        if (!p.startsWith("/")) p = "/$p"
        // Only one trailing slash is dropped, so "/a//" becomes "/a/". The length check keeps "/"
        // as "/".
        if (p.length > 1 && p.endsWith("/")) p = p.dropLast(1)
        return p
    }

    /**
     * Values are decoded after raw extraction and then trimmed, so "track=%20abc" yields "abc".
     */
    internal fun parseDistributionParams(strUrl: String): DistributionParams? {
        val query = parseQuery(strUrl)
        val track = safeDecode(query["track"]).trim()
        val subTrack = safeDecode(query["sub_track"]).trim()
        val duToken = safeDecode(query["dutoken"]).trim()
        return if (track.isEmpty() && duToken.isEmpty()) null else DistributionParams(track, subTrack, duToken)
    }

    private fun parseQuery(strUrl: String): Map<String, String> {
        val qIdx = strUrl.indexOf('?')
        if (qIdx < 0) return emptyMap()
        val query = strUrl.substring(qIdx + 1).substringBefore('#')
        val result = mutableMapOf<String, String>()
        for (segment in query.split('&')) {
            val eq = segment.indexOf('=')
            if (eq >= 0) result[segment.substring(0, eq).trim()] = segment.substring(eq + 1)
        }
        return result
    }

    /** 注册单个 handler，事件上报需要统计当前注册的handler数，从而需要记录已注册的handler信息 */
    private fun registerHandler(handler: SchemeHandler) {
        // A handler may declare several paths, and each one is normalized the same way resolveKey
        // normalizes lookups.
        for (path in handler.getPaths()) {
            val normalized = normalizePath(path)
            handlers[normalized]?.let { oldInstance -> // 添加了相同path的handler，覆盖原先的handler，需要更新注册列表
                registeredHandlers.removeAll { it.path == normalized && it.handlerType == oldInstance::class.java.simpleName }
            }
            handlers[normalized] = handler
            registeredHandlers.add(SchemeRegistration(normalized, handler::class.java.simpleName))
        }
    }

    /** 注册内置处理器。 */
    fun registerDefaultHandlers() {
        // Order matters: when two handlers declare the same path, the one registered later wins. A
        // repeat call replaces instances without duplicating registeredHandlers records.
        registerHandler(ChatSchemeHandler())
        registerHandler(OpenSchemeHandler())
        registerHandler(JobListSchemeHandler())
        registerHandler(SkillsListSchemeHandler())
        registerHandler(PaySchemeHandler())
        registerHandler(WebViewSchemeHandler())
        registerHandler(LoginSchemeHandler())
    }

    private fun reportLaunch(uri: Uri, source: String? = null) {
        // Opaque URIs such as "mailto:x" skip reporting entirely, because Android's
        // getQueryParameter throws on them.
        if (uri.isOpaque) return
        runCatching {
            fun getQueryParam(uri: Uri, key: String): String? =
                runCatching { uri.getQueryParameter(key) }.getOrNull()
            var launchCh = getQueryParam(uri, "launch_ch")
            var downCh = getQueryParam(uri, "down_ch")
            // An explicit source argument wins over the "source" query parameter; only the
            // clipboard entry passes one.
            val src = source ?: getQueryParam(uri, "source")
            // Non-empty launch_ch and down_ch from the JSON override the query values. logargs is
            // parsed after logExtra, so its values win, and blank or malformed JSON is ignored.
            fun parseChannels(json: String?) {
                json?.takeIf(String::isNotBlank)?.let { text ->
                    runCatching {
                        JSONObject(text).apply {
                            optString("launch_ch").takeIf(String::isNotEmpty)?.let { launchCh = it }
                            optString("down_ch").takeIf(String::isNotEmpty)?.let { downCh = it }
                        }
                    }
                }
            }
            parseChannels(getQueryParam(uri, "logExtra"))
            parseChannels(getQueryParam(uri, "logargs"))
            val urlStr = uri.toString()
            val distributionParams = parseDistributionParams(urlStr)
            // The track fallback applies only when launchCh is still empty, and it overwrites
            // downCh too: "?track=abc&down_ch=d" reports "abc" for both.
            if (!distributionParams?.track.isNullOrEmpty() && launchCh.isNullOrEmpty()) {
                launchCh = distributionParams?.track
                downCh = distributionParams?.track
            }
            val cold = BaseApplication.isFirstLaunch
            val scene = if (cold) "cold_start" else "warm_start"
            val launchUrl = safeDecode(uri.toString())
            runCatching {
                // An empty source is reported as "third_party" and "clip" uses the clipboard
                // report. Any other source is passed through as the channel type.
                if (src.isNullOrEmpty()) {
                    GrowthReporter.reportChannelUp(scene, "third_party", launchCh, downCh, launchUrl, null)
                } else if (src == "clip") {
                    GrowthReporter.reportClipboardUp("", launchCh, downCh, launchUrl, null)
                } else if (src == "push") {
                    GrowthReporter.reportChannelUp(scene, "push", launchCh, downCh, launchUrl, null)
                } else {
                    GrowthReporter.reportChannelUp(scene, src, launchCh, downCh, launchUrl, null)
                }
                if (src != "clip") {
                    // Clipboard launches skip this report; other launches pass their source, or
                    // "active" when it is empty.
                    UbcLogger.reportUserEnterApp(src?.takeIf(String::isNotEmpty) ?: "active", cold)
                }
                // This runs inside the same runCatching as the reports above, so an exception
                // thrown by any of them skips the distribution registration.
                if (distributionParams != null) {
                    DistributionRegisterRequest.register(distributionParams.track, distributionParams.subTrack, distributionParams.duToken)
                    ActivityStatusRequest.fetchForTrack(distributionParams.track)
                }
            }
        }
    }
}
