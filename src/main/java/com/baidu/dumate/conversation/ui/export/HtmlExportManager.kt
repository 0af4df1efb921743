/*
 * Renders an HTML string in an offscreen WebView of fixed size and hands the loaded page to an
 * HtmlImageExporter, reporting one Boolean result per export through the caller's callback.
 * startExport builds the WebView, adds a JavaScript bridge that forwards payloads to the exporter,
 * arms a 20-second load timeout and loads the document. onPageFinished then starts the exporter,
 * and its success or error posts finish. The exporting flag, WebView, callback and timers are
 * shared singleton state, so only one export runs at a time. finish is the place that resets that
 * state.
 */
package com.baidu.dumate.conversation.ui.export

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.conversation.ui.view.HtmlContentWebView

@SuppressLint("StaticFieldLeak")
object HtmlExportManager {
    private var exportWebView: WebView? = null
    private var exporter: HtmlImageExporter? = null
    private var exporting = false
    private var resultCallback: ((Boolean) -> Unit)? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val appContextLazy = lazy { DuMateApplication.getContext() }
    private val pageTimeout = TimeoutTimer { finish(false, "page load timeout") }
    private var captured = false
    private var elapsedMillis = 0L
    private var resumedAt = 0L
    private var observerRegistered = false

    /**
     * Returns early unless an export is running, so whichever failure path comes second does
     * nothing. The callback is taken and cleared, and exporting reset, before it is invoked. This
     * lets the callback start a new export without that export's WebView being destroyed here.
     */
    private fun finish(success: Boolean, reason: String) {
        if (!exporting) return
        pageTimeout.cancel()
        exporting = false
        if (!success) exporter?.cancel()
        elapsedMillis = 0L
        resumedAt = 0L
        val callback = resultCallback
        resultCallback = null
        destroyWebView()
        callback?.invoke(success)
    }

    private val context: Context get() = appContextLazy.value
    fun isActive(): Boolean = exporting

    /**
     * The field is cleared first, so later WebViewClient callbacks from this view fail their view
     * != exportWebView check; teardown errors are swallowed.
     */
    private fun destroyWebView() {
        val webView = exportWebView ?: return
        exportWebView = null
        runCatching {
            webView.stopLoading()
            webView.removeAllViews()
            webView.loadUrl("about:blank")
            webView.destroy()
        }
    }

    /**
     * Registers one process-wide observer. onStart and onResume both call syncTimers, which does
     * nothing more for pageTimeout on the second call because TimeoutTimer.resume returns early
     * when not paused.
     */
    private fun ensureLifecycleObserver() {
        if (observerRegistered) return
        observerRegistered = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) { syncTimers() }
            override fun onStart(owner: LifecycleOwner) { syncTimers() }
            override fun onPause(owner: LifecycleOwner) {
                pageTimeout.pause()
                exporter?.stopTimeout()
                if (!exporting) return
                resumedAt = SystemClock.uptimeMillis()
            }
            private fun syncTimers() {
                pageTimeout.resume()
                exporter?.resetTimeout()
                if (!exporting || resumedAt == 0L) return
                // Adds the time since onPause to elapsedMillis; zeroing resumedAt keeps the second
                // of onStart/onResume from adding it again.
                elapsedMillis += SystemClock.uptimeMillis() - resumedAt
                resumedAt = 0L
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun startExport(html: String, fileName: String, embedWidth: Int, embedHeight: Int, onResult: (Boolean) -> Unit) {
        // A call made while another export runs fails at once and leaves the running export
        // untouched.
        if (exporting) { onResult(false); return }
        if (embedWidth <= 0) { onResult(false); return }
        // Without a positive height the page gets twice the width, e.g. 360 wide gives 720 tall.
        val h = if (embedHeight > 0) embedHeight else embedWidth * 2
        exporting = true
        resultCallback = onResult
        captured = false
        ensureLifecycleObserver()
        val ctx = context
        val exp = exporter ?: HtmlImageExporter(ctx).also { exporter = it }
        var createdWebView: WebView? = null
        runCatching {
            val wv = WebView(ctx).also { createdWebView = it }
            HtmlContentWebView.configureWebView(wv)
            wv.addJavascriptInterface(ExportBridge(exp), "DuMateBridge")
            runCatching { wv.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false) }
            // The WebView is never added to a view hierarchy here, so it is measured and laid out
            // by hand at exactly embedWidth by h to give it a size to render at.
            wv.layoutParams = FrameLayout.LayoutParams(embedWidth, h)
            wv.measure(
                View.MeasureSpec.makeMeasureSpec(embedWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
            )
            wv.layout(0, 0, embedWidth, h)
            wv.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    if (view != exportWebView) return
                    pageTimeout.cancel()
                    // captured keeps a repeated onPageFinished from starting a second capture.
                    if (!exporting || captured) return
                    captured = true
                    // Results are posted to the main looper so finish and the shared state run on
                    // the main thread whatever thread the exporter reports from.
                    exp.startExport(wv, fileName,
                        onSuccess = { _ -> mainHandler.post { finish(true, "ok") } },
                        onError = { message -> mainHandler.post { finish(false, message) } }
                    )
                }

                @RequiresApi(Build.VERSION_CODES.O)
                override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                    // Returning true tells WebView the renderer loss was handled, so the app
                    // process is not killed; the exporter is cancelled at once while finish is
                    // posted.
                    if (view != exportWebView) return true
                    exp.cancel()
                    mainHandler.post { finish(false, "render process gone") }
                    return true
                }
            }
            wv
        }.onSuccess { webView ->
            exportWebView = webView
            elapsedMillis = 0L
            resumedAt = 0L
            // The timeout is armed before loading, so it also covers a page that never fires
            // onPageFinished.
            pageTimeout.start(20_000L)
            val loadFailed = runCatching {
                val doc = HtmlContentWebView.buildHtmlDocument(html, HtmlContentWebView.loadWrapStyle(ctx))
                webView.loadDataWithBaseURL("about:blank", doc, "text/html", "utf-8", null)
            }.isFailure
            if (loadFailed) finish(false, "load failed")
        }.onFailure {
            // exportWebView was never set on this path, so finish's destroyWebView cannot see the
            // partly built view and it is torn down here.
            createdWebView?.apply {
                runCatching { removeJavascriptInterface("DuMateBridge") }
                runCatching { stopLoading() }
                runCatching { destroy() }
            }
            finish(false, "webview init failed")
        }
    }

    private class ExportBridge(private val exporter: HtmlImageExporter) {
        @JavascriptInterface fun sendCaptureMeta(payload: String) = exporter.postMeta(payload)
        @JavascriptInterface fun sendCaptureChunk(payload: String) = exporter.postChunk(payload)
        @JavascriptInterface fun sendCaptureDone(payload: String) = exporter.postDone(payload)
    }
}
