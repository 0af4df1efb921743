/*
 * Owns one WebView and wires it to the bridge. configureSettings installs settings and client
 * callbacks, setup re-registers the bridge plugins on top, and every load method passes through
 * the scheme check in loadTrustedUrl. Page callbacks keep ready and failed current and hand
 * timings to a PageLoadTracker whose timers run on the WebView's own handler. Load success or
 * failure reaches both the Config's loadStateCallback and the separate loadStateListener. destroy
 * drops the config, listener and handlers before destroying the WebView, after which the WebView
 * cannot be used.
 */
package com.baidu.dumate.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.net.Uri
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.baidu.dumate.util.WebCookieSyncer
import com.baidu.tzeditor.base.utils.AppLogger
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 承载页面的 WebView 管理：设置、客户端回调、JS Bridge 与插件注册。
 */
class WebViewManager(
    private val webView: WebView,
    uiRunner: (Runnable) -> Unit
) {
    /**
     * Public so callers can send native calls; setup clears and re-registers its handlers on every
     * call.
     */
    val webBridge = WebBridge(webView, uiRunner)

    /**
     * The client objects capture the Config they were built with, while onRenderProcessGone,
     * pageFinished and notifyLoadState read this field, so they see the latest Config or nothing
     * after destroy.
     */
    private var config: Config? = null
    /**
     * Held weakly so the manager does not keep the Activity from being collected.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var loadStateListener: ((Boolean) -> Unit)? = null
    /**
     * True only after a page finishes without a main-frame error; onPageStarted, reload and
     * loadUrlFresh reset it.
     */
    private var ready = false
    /**
     * Set by a main-frame error and cleared at the next onPageStarted, so a finish after an error
     * reports no success.
     */
    private var failed = false
    /**
     * One-shot flag, consumed by the next pageFinished, which then drops the back history.
     */
    private var clearHistoryOnFinish = false
    /**
     * The scheduler wraps each action in one Runnable and returns a function removing that same
     * instance, so the tracker can cancel its own timeouts.
     */
    private val pageLoadTracker = PageLoadTracker(
        clock = { SystemClock.elapsedRealtime() },
        scheduler = { delay, action ->
            val r = Runnable { action() }
            webView.postDelayed(r, delay)
            ({ webView.removeCallbacks(r) })
        },
        reporter = { page, data -> AppLogger.i(TAG, "page load $page: $data") }
    )

    val currentUrl: String?
        get() = webView.url

    /** 页面行为回调 */
    interface PageCallback {
        fun onClose()

        /** 返回 true 表示宿主已处理该跳转，WebView 不再加载 */
        fun shouldOverrideUrl(uri: Uri): Boolean

        fun onRequestInputHeight(callback: String)
    }

    /** 半屏网页弹窗的页面回调：自定义跳转、输入栏高度查询、页面请求关闭 */
    interface SchemeHandler {
        /** 返回 true 表示宿主已处理该跳转 */
        fun handleCustomUri(uri: Uri): Boolean

        fun onCallback(callback: String)

        fun onCloseWebview()
    }

    /** 页面全屏（视频）视图的显示与隐藏 */
    interface CustomViewListener {
        fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback)

        fun onHideCustomView()
    }

    class Config(
        val activity: Activity,
        val pageCallback: PageCallback? = null,
        val customViewListener: CustomViewListener? = null,
        val plugins: List<BridgePlugin> = emptyList(),
        val onPageFinished: (() -> Unit)? = null,
        /** 页面 `webview.open` 的拦截 */
        val bridgeCallback: WebViewBridgeHandler.Callback? = null,
        /** 页面经 `lifecycle.ready` 报告就绪 */
        val onPageReady: (() -> Unit)? = null,
        /** 页面经 `sse.updateStatus` 报告会话状态（"running" / "finished"） */
        val onConversationStatusChanged: ((String) -> Unit)? = null,
        /** 渲染进程丢失；WebView 随后不可再用 */
        val onRenderProcessGone: (() -> Unit)? = null,
        val schemeHandler: SchemeHandler? = null,
        val webOpener: WebViewBridgeHandler.WebOpener? = null,
        /** 页面 `webview.close`：返回 true 表示宿主已自行关闭 */
        val closeCallback: (() -> Boolean)? = null,
        val showTitleBar: Boolean = true,
        /** 页面加载结束：true 成功，false 失败 */
        val loadStateCallback: ((Boolean) -> Unit)? = null,
    )

    /** 设置、客户端回调（不含插件）；预热时先用它，回到前台再由 [setup] 补全插件。 */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureSettings(config: Config) {
        this.config = config
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // schemeHandler is asked only when there is no pageCallback; with neither, false
                // lets the WebView load the URL itself.
                return config.pageCallback?.shouldOverrideUrl(request.url)
                    ?: config.schemeHandler?.handleCustomUri(request.url)
                    ?: false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                AppLogger.i(TAG, "onPageStarted: $url")
                ready = false
                failed = false
                // A null URL still resets both flags but skips the tracker.
                if (url != null) {
                    pageLoadTracker.replaceDocument(url)
                    pageLoadTracker.onDocumentStart(url)
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                pageFinished(url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only the main document counts; a failed sub-resource leaves the page usable.
                if (!request.isForMainFrame) return
                failed = true
                pageLoadTracker.onPageError(request.url?.toString())
                // Failure is reported now; the later onPageFinished sees failed and sends no
                // success, so a failed load yields only false.
                notifyLoadState(false)
            }

            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                AppLogger.w(TAG, "render process gone, crashed=${detail.didCrash()}")
                // Returning true tells the WebView the host handled the loss and the app process
                // survives; with no callback, false keeps the default of killing the app.
                val callback = this@WebViewManager.config?.onRenderProcessGone ?: return false
                callback()
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                config.customViewListener?.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                config.customViewListener?.onHideCustomView()
            }
        }
    }

    fun setConfig(config: Config) {
        setup(config)
    }

    private fun pageFinished(url: String?) {
        if (clearHistoryOnFinish) {
            clearHistoryOnFinish = false
            webView.clearHistory()
        }
        pageLoadTracker.markDocumentReady(url)
        pageLoadTracker.onPageFinished(url)
        // onPageFinished runs even after a main-frame error; only the success notice below depends
        // on failed.
        config?.onPageFinished?.invoke()
        if (!failed) {
            ready = true
            notifyLoadState(true)
        }
    }

    private fun notifyLoadState(success: Boolean) {
        config?.loadStateCallback?.invoke(success)
        loadStateListener?.invoke(success)
    }

    /**
     * 每个页面都有的插件（app、ui、剪贴板、设备、下载、分享、网络/控制台代理、支付、上报、振动、半屏弹窗、首屏）；
     * 宿主在 Config.plugins 里给出的同名插件覆盖它们。
     */
    private fun commonPlugins(config: Config): List<BridgePlugin> {
        val activity = config.activity
        return listOf(
            AppInfoHandler(activity),
            AppPlugin(activity),
            UiBridge(activity),
            ClipboardPlugin(activity),
            DeviceInfoBridge(activity),
            FileDownloadBridge(activity),
            ShareBridgeModule(activity),
            NetworkHandler(),
            ConsoleProxyBridge(),
            PayHandler(activity),
            BlsReportHandler(activity),
            HapticHandler(activity),
            WebDialogHandler(activity, config.webOpener ?: config.bridgeCallback),
            FirstScreenHandler { page -> pageLoadTracker.tryMarkH5Ready(page) },
        )
    }

    /** 宿主注册的插件之外，按 Config 补上 webview / lifecycle / sse 插件。 */
    private fun configPlugins(config: Config): List<BridgePlugin> {
        val extra = mutableListOf<BridgePlugin>()
        val opener = config.webOpener ?: config.bridgeCallback
        // The webview plugin is added when the page can open or close something; with neither it
        // is left out.
        if (opener != null || config.closeCallback != null) {
            extra += WebViewBridgeHandler(config.activity, opener, config.closeCallback)
        }
        config.onPageReady?.let { extra += LifecyclePlugin(it) }
        // The chat page's `sse` plugin reports the conversation status through sse.updateStatus.
        config.onConversationStatusChanged?.let { extra += SseBridge(it) }
        return extra
    }

    fun setup(config: Config) {
        configureSettings(config)
        // Clearing first makes a repeated setup, as setConfig does, start from an empty set
        // instead of adding to the previous Config's plugins.
        webBridge.clearHandlers()
        commonPlugins(config).forEach { webBridge.registerHandler(it) }
        config.plugins.forEach { webBridge.registerHandler(it) }
        configPlugins(config).forEach { webBridge.registerHandler(it) }
        // The interface is added only after every handler is registered.
        webBridge.addJsInterface()
    }

    /** 绑定当前宿主 Activity（预热实例在被取用时换宿主）。 */
    fun bindActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun attachActivity(activity: Activity) {
        bindActivity(activity)
    }

    /** 写入设备与登录 Cookie，页面首个请求即带上身份。 */
    fun attachPlatformSupport(context: Context) {
        WebCookieSyncer.syncCookies(context, webView)
    }

    fun setLoadStateListener(listener: ((Boolean) -> Unit)?) {
        loadStateListener = listener
    }

    fun isReady(): Boolean = ready

    /** 记录一次预热（first_preload / reload）的起点，供页面加载耗时上报。 */
    fun reportPerf(tab: String, phase: String, startAt: Long, url: String) {
        pageLoadTracker.startPreload(tab, phase, startAt, url)
    }

    fun loadUrl(url: String) {
        // Same scheme check; the Boolean result is dropped.
        loadTrustedUrl(url)
    }

    /** 丢弃当前页面与后退历史后重新加载。 */
    fun loadUrlFresh(url: String) {
        ready = false
        // Stopping first keeps a page still loading from finishing and consuming the one-shot
        // history flag meant for the new URL.
        webView.stopLoading()
        enableHistoryClear()
        loadTrustedUrl(url)
    }

    fun reload() {
        ready = false
        // failed is not reset here; onPageStarted resets it when the reload begins.
        webView.reload()
    }

    /** 下一次页面加载完成时清空后退历史。 */
    fun enableHistoryClear() {
        clearHistoryOnFinish = true
    }

    /** 把新的登录 token 交给页面。 */
    fun updateToken(token: String?) {
        // A null token is sent as an empty string, so the page always receives a token field.
        webBridge.sendNativeCall("app", "updateToken", JSONObject().put("token", token.orEmpty()))
    }

    fun notifyAppForeground() {
        webBridge.sendNativeCall("lifecycle", "foreground", JSONObject())
    }

    /** 通知页面恢复会话；给出会话 id 时切换到该会话。 */
    fun resumeSession(sessionId: String? = null) {
        val params = JSONObject()
        // Without an id the params stay empty: resumeSession() sends {} and resumeSession("s1")
        // sends {sessionId: "s1"}.
        if (sessionId != null) params.put("sessionId", sessionId)
        webBridge.sendNativeCall("chat", "resumeSession", params)
    }

    /** 通知页面丢弃当前会话（退出登录、实例移出预热池时）。 */
    fun resetSession() {
        webBridge.sendNativeCall("chat", "resetSession", JSONObject())
    }

    /**
     * 加载页面：仅 http(s) 与白名单本地文件，其余 scheme（javascript:、content:// 等）拒绝。
     * 非可信地址照常加载，其 Bridge 调用由 [WebBridge] 以 [UrlValidator] 拒绝。
     */
    fun loadTrustedUrl(url: String): Boolean {
        val uri = runCatching { Uri.parse(url) }.getOrNull()
        // Lower-casing lets "HTTPS" pass; an unparsable URL or one with no scheme gives null and
        // is rejected.
        val scheme = uri?.scheme?.lowercase()
        val loadable = scheme == "http" || scheme == "https" ||
            (scheme == "file" && UrlValidator.isAllowedLocalFile(uri))
        if (!loadable) {
            AppLogger.w(TAG, "loadTrustedUrl rejected: $url")
            // Rejection only logs, so the current page stays loaded.
            return false
        }
        webView.loadUrl(url)
        return true
    }

    fun goBack(): Boolean {
        // False with no history lets the caller handle back itself.
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    fun destroy() {
        // References are dropped and the tracker disposed before stopLoading and destroy, in that
        // order.
        webBridge.clearHandlers()
        config = null
        loadStateListener = null
        activityRef = null
        pageLoadTracker.dispose()
        webView.stopLoading()
        webView.destroy()
    }

    companion object {
        private const val TAG = "WebViewManager"
    }
}
