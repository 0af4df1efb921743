package com.baidu.dumate.conversation.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.util.Collections

/**
 * 回复里的 HTML 卡片：离屏可复用的包裹文档（样式 + 高度上报脚本），页面经 DuMateBridge
 * 上报内容高度与“发送提问”。
 */
@SuppressLint("ViewConstructor")
class HtmlContentWebView(context: Context) : WebView(context) {

    private var onSendPrompt: ((String) -> Unit)? = null
    private var onHeightApplied: (() -> Unit)? = null

    /** 内容键（[contentKey]）；设置后，首次得到高度即记为就绪。 */
    var contentKey: String? = null

    init {
        configureWebView(this)
        addJavascriptInterface(CardBridge(), BRIDGE_NAME)
    }

    fun setOnSendPrompt(listener: (String) -> Unit) {
        onSendPrompt = listener
    }

    fun setOnHeightApplied(listener: () -> Unit) {
        onHeightApplied = listener
    }

    fun loadHtml(html: String) {
        val doc = buildHtmlDocument(html, loadWrapStyle(context))
        loadDataWithBaseURL("about:blank", doc, "text/html", "utf-8", null)
    }

    fun onPaused() {
        onPause()
    }

    fun onResumed() {
        onResume()
    }

    private fun applyHeight(cssHeight: Int) {
        if (cssHeight <= 0) return
        val px = (cssHeight * resources.displayMetrics.density).toInt()
        val lp = layoutParams ?: return
        if (lp.height != px) {
            lp.height = px
            layoutParams = lp
        }
        contentKey?.let { readyKeys.add(it) }
        onHeightApplied?.invoke()
    }

    private inner class CardBridge {
        @JavascriptInterface
        fun reportHeight(height: Int) {
            post { applyHeight(height) }
        }

        @JavascriptInterface
        fun sendPrompt(content: String?) {
            if (content.isNullOrBlank()) return
            post { onSendPrompt?.invoke(content) }
        }
    }

    companion object {
        private const val BRIDGE_NAME = "DuMateBridge"

        private val readyKeys: MutableSet<String> = Collections.synchronizedSet(HashSet())

        fun contentKey(blockId: String, replyId: String?): String = "$blockId#${replyId.orEmpty()}"

        fun isContentReady(blockId: String, replyId: String?): Boolean =
            readyKeys.contains(contentKey(blockId, replyId))

        /** 卡片与离屏导出共用的设置：开 JS 与 DOM 存储，不读本地文件，透明背景，不滚动。 */
        @SuppressLint("SetJavaScriptEnabled")
        fun configureWebView(webView: WebView) {
            webView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = false
                allowContentAccess = false
            }
            webView.setBackgroundColor(Color.TRANSPARENT)
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            webView.overScrollMode = OVER_SCROLL_NEVER
        }

        /** 包裹样式：去掉页边距、按屏宽排版、长词断行。 */
        fun loadWrapStyle(context: Context): String {
            val fontPx = 15
            return "html,body{margin:0;padding:0;background:transparent;}" +
                "body{font-size:${fontPx}px;line-height:1.6;word-wrap:break-word;overflow-wrap:anywhere;}" +
                "img,video,table{max-width:100%;}"
        }

        /** 把 HTML 片段放进带样式和高度上报脚本的完整文档；已是完整文档时只插入样式与脚本。 */
        fun buildHtmlDocument(html: String, style: String): String {
            val head = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
                "<style>$style</style>"
            val script = "<script>(function(){function r(){try{var b=window.$BRIDGE_NAME;" +
                "if(b&&b.reportHeight){b.reportHeight(Math.ceil(document.documentElement.scrollHeight));}}catch(e){}}" +
                "window.addEventListener('load',r);if(window.ResizeObserver){new ResizeObserver(r).observe(document.documentElement);}})();</script>"
            val lower = html.lowercase()
            return if (lower.contains("<head>") && lower.contains("</body>")) {
                val withHead = html.replaceFirst(Regex("(?i)<head>"), "<head>$head")
                withHead.replaceFirst(Regex("(?i)</body>"), "$script</body>")
            } else {
                "<!DOCTYPE html><html><head>$head</head><body>$html$script</body></html>"
            }
        }
    }
}
