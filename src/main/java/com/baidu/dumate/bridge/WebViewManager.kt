package com.baidu.dumate.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.baidu.tzeditor.base.utils.AppLogger

/**
 * 承载页面的 WebView 管理：设置、客户端回调、JS Bridge 与插件注册。
 */
class WebViewManager(
    private val webView: WebView,
    uiRunner: (Runnable) -> Unit
) {
    val webBridge = WebBridge(webView, uiRunner)

    private var config: Config? = null

    /** 页面行为回调 */
    interface PageCallback {
        fun onClose()

        /** 返回 true 表示宿主已处理该跳转，WebView 不再加载 */
        fun shouldOverrideUrl(uri: Uri): Boolean

        fun onRequestInputHeight(callback: String)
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
    )

    @SuppressLint("SetJavaScriptEnabled")
    fun setup(config: Config) {
        this.config = config
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return config.pageCallback?.shouldOverrideUrl(request.url) ?: false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                AppLogger.i(TAG, "onPageStarted: $url")
            }

            override fun onPageFinished(view: WebView, url: String?) {
                config.onPageFinished?.invoke()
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
        webBridge.clearHandlers()
        config.plugins.forEach { webBridge.registerHandler(it) }
        webBridge.addJsInterface()
    }

    /**
     * 加载页面：仅 http(s) 与白名单本地文件，其余 scheme（javascript:、content:// 等）拒绝。
     * 非可信地址照常加载，其 Bridge 调用由 [WebBridge] 以 [UrlValidator] 拒绝。
     */
    fun loadTrustedUrl(url: String): Boolean {
        val uri = runCatching { Uri.parse(url) }.getOrNull()
        val scheme = uri?.scheme?.lowercase()
        val loadable = scheme == "http" || scheme == "https" ||
            (scheme == "file" && UrlValidator.isAllowedLocalFile(uri))
        if (!loadable) {
            AppLogger.w(TAG, "loadTrustedUrl rejected: $url")
            return false
        }
        webView.loadUrl(url)
        return true
    }

    fun goBack(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    fun destroy() {
        webBridge.clearHandlers()
        config = null
        webView.stopLoading()
        webView.destroy()
    }

    companion object {
        private const val TAG = "WebViewManager"
    }
}
