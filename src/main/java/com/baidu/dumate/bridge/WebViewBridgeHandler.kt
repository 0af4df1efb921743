/*
 * Serves the web page's `webview` bridge calls: opening another web page, closing the current
 * activity, and setting or hiding the title bar. open checks the URL and reads its display options
 * with defaults. It then gives openInterceptor the first chance, launching DuMateWebActivity only
 * when the interceptor does not return true. close likewise lets closeGuard claim the request
 * before finishing the activity. Open failures are sent to ErrorReporter and answered with success
 * false.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.graphics.Color
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.activity.DuMateWebActivity
import app.report.ErrorReporter
import org.json.JSONObject

/**
 * Handles `webview` bridge calls.
 */
class WebViewBridgeHandler(
    private val activity: Activity,
    private val openInterceptor: WebOpener?,
    private val closeGuard: (() -> Boolean)?,
) : BridgePlugin {

    /**
     * Optional handler for `open`. Return `true` when the interceptor handled the request.
     */
    fun interface WebOpener {
        /**
         * Receives the open parameters with defaults already applied, plus the calling bridge, so
         * an interceptor can show the page its own way.
         */
        fun tryOpen(
            url: String,
            title: String,
            showNavBar: Boolean,
            showStatusBar: Boolean,
            statusBarColor: Int,
            disablePop: Boolean,
            theme: String,
            presentMode: String,
            bridge: WebBridge,
        ): Boolean
    }

    /** 宿主提供的 `open` 拦截（与 [WebOpener] 同形），经 WebViewManager.Config.bridgeCallback 传入。 */
    fun interface Callback : WebOpener

    override val name: String = "webview"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "open" -> open(params, callbackId, bridge)
            "close" -> close(callbackId, bridge)
            "showNav" -> showNav(params, callbackId, bridge)
            "hideNav" -> hideNav(callbackId, bridge)
            else -> bridge.sendCallback(callbackId,
                JSONObject().put("success", false).put("error", "unknown method: $method"))
        }
    }

    private fun open(params: JSONObject, callbackId: String, bridge: WebBridge) {
        val url = params.optString("url", "")
        // An empty or absent url is reported and rejected before any other option is read.
        if (url.isEmpty()) {
            ErrorReporter.reportWithExtras(
                DuMateApplication.getInstance(),
                "app.native",
                "webview",
                "WebView 打开失败：缺少 URL 参数",
                mapOf(
                    "method" to "open",
                    "title" to params.optString("title", ""),
                    "reason" to "invalid_or_missing_url",
                ),
            )
            bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", "invalid or missing url"))
            return
        }
        // The try spans both the interceptor and the activity launch, so an exception from either
        // is reported with the url and answered with its message.
        try {
            val title = params.optString("title", "")
            val showNavBar = params.optBoolean("showNavBar", false)
            val showStatusBar = params.optBoolean("showStatusBar", false)
            // Defaults to white as a packed ARGB Int.
            val statusBarColor = params.optInt("statusBarColor", Color.WHITE)
            val disablePop = params.optBoolean("disablePop", false)
            val theme = params.optString("theme", "")
            val presentMode = params.optString("presentMode", "")
            // A null interceptor or a false return falls through to the built-in web activity.
            if (openInterceptor?.tryOpen(
                    url,
                    title,
                    showNavBar,
                    showStatusBar,
                    statusBarColor,
                    disablePop,
                    theme,
                    presentMode,
                    bridge,
                ) == true
            ) {
                bridge.resolveSuccess(callbackId)
                return
            }
            DuMateWebActivity.openUrl(
                context = activity,
                url = url,
                title = title,
                showNavBar = showNavBar,
                showStatusBar = showStatusBar,
                statusBarColor = statusBarColor,
                disablePop = disablePop,
                theme = theme,
                presentMode = presentMode,
            )
            bridge.resolveSuccess(callbackId)
        } catch (e: Exception) {
            ErrorReporter.reportException(
                DuMateApplication.getInstance(),
                "app.native",
                "webview",
                "WebView 打开失败：启动 Activity 异常",
                e,
                mapOf(
                    "method" to "open",
                    "url" to url,
                    "title" to params.optString("title", ""),
                    "exception_message" to (e.message ?: ""),
                ),
            )
            // When e.message is null, JSONObject.put removes the key, so the reply may carry no
            // error field.
            bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", e.message))
        }
    }

    private fun close(callbackId: String, bridge: WebBridge) {
        // A true result from closeGuard keeps the activity open yet still reports success; a null
        // guard or false finishes it.
        if (closeGuard?.invoke() == true) {
            bridge.resolveSuccess(callbackId)
            return
        }
        activity.finish()
        bridge.resolveSuccess(callbackId)
    }

    private fun showNav(params: JSONObject, callbackId: String, bridge: WebBridge) {
        // The title changes only when the host is a DuMateWebActivity, but success is reported
        // either way.
        val title = params.optString("title", "")
        (activity as? DuMateWebActivity)?.setTitleBarTitle(title)
        bridge.resolveSuccess(callbackId)
    }

    private fun hideNav(callbackId: String, bridge: WebBridge) {
        (activity as? DuMateWebActivity)?.hideTitleBar()
        bridge.resolveSuccess(callbackId)
    }
}
