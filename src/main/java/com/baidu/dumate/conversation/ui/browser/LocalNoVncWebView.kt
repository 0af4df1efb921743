/*
 * Shows a bundled NoVNC page in a WebView that the user can only watch, and drives its connection
 * from native code. connect() records a pending connection, reports CONNECTING, and then either
 * sends it to the loaded page or starts preparation. Preparation runs
 * VncResourceManager.ensureResources on a background thread and then loads the local page. The
 * page reports status through a JavaScript bridge. A "ready" message delivers the pending
 * connection, and a "failed" message triggers up to three retries one second apart. Every async
 * callback captures the generation counter and does nothing once connect() or disconnect() has
 * moved it on.
 */
package com.baidu.dumate.conversation.ui.browser

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.baidu.tzeditor.base.utils.AppLogger
import org.json.JSONObject
import sandbox.VncResourceManager
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.Executors

/**
 * Embeds the bundled NoVNC preview in a view-only WebView.
 *
 * Pages and scripts under /assets/vnc-preview/ on appassets.androidplatform.net
 * are served from the local VNC resource directory.
 */
@SuppressLint("SetJavaScriptEnabled")
class LocalNoVncWebView @JvmOverloads constructor(
    context: Context,
    private val onStatusChange: ((Status, String?) -> Unit)? = null,
) : FrameLayout(context) {

    /**
     * FAILED comes from three places: resource setup failing, a released view, or a failure after
     * the retries run out.
     */
    enum class Status {
        READY,
        CONNECTING,
        CONNECTED,
        FAILED,
        DISCONNECTED,
    }

    /**
     * A data class, so equality compares the URL and password; connect() relies on this to skip
     * duplicate calls.
     */
    private data class Connection(
        val wsUrl: String,
        val password: String?,
    )

    /**
     * Bridge methods run on a WebView background thread, not the main thread, so
     * handleBridgeMessage posts to the main thread before it touches any state.
     */
    private inner class NoVncBridge {
        @JavascriptInterface
        fun onStatus(json: String) {
            handleBridgeMessage(json)
        }
    }

    private inner class AssetWebViewClient : WebViewClient() {
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            val url = request?.url ?: return null
            // Any other host gets a 404 instead of a real load.
            if (url.host != "appassets.androidplatform.net") {
                return WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null)
            }
            // The path after the prefix is resolved under the resource directory; for example,
            // "/assets/vnc-preview/core/rfb.js" becomes "core/rfb.js".
            val path = url.path?.takeIf { it.startsWith("/assets/vnc-preview/") } ?: return WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null)
            return resolveAsset(path.removePrefix("/assets/vnc-preview/"))
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url = request?.url ?: return true
            // Returning true cancels navigation, so only navigation within the asset host goes
            // ahead, and a null request is cancelled.
            return url.host != "appassets.androidplatform.net"
        }
    }

    /**
     * State fields are read and written in main-thread callbacks posted here; delayed retries are
     * queued here too, and disconnect() clears them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread keeps resource preparation off the main thread and one run at a time;
     * destroy() shuts it down.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val webView = WebView(context.applicationContext).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.mediaPlaybackRequiresUserGesture = false
        setBackgroundColor(Color.WHITE)
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        isFocusable = false
        isFocusableInTouchMode = false
        webViewClient = AssetWebViewClient()
        // Injects NoVncBridge into page scripts as window.DumateVncBridge.
        addJavascriptInterface(NoVncBridge(), "DumateVncBridge")
    }
    /**
     * Set by connect() and by retries, and cleared once a connect command is sent, so a non-null
     * value means it has not been delivered yet.
     */
    private var pendingConnection: Connection? = null
    /**
     * Kept after sending, both for duplicate detection and for re-sending on retry.
     */
    private var lastConnection: Connection? = null
    /**
     * Incremented by every accepted connect() and every disconnect(); a captured value that no
     * longer matches marks a callback as stale.
     */
    @Volatile
    private var generation = 0L
    private var ready = false
    private var preparing = false
    /**
     * The generation that started the current preparation run; -1 until the first run.
     */
    private var preparingGeneration = -1L
    private var retryCount = 0
    private var released = false

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun connect(wsUrl: String?, password: String?) {
        if (wsUrl.isNullOrEmpty()) {
            disconnect()
            return
        }
        released = false
        val connection = Connection(wsUrl, password)
        // Only a no-op when the same connection has already been sent; if it is still pending, the
        // call bumps the generation and retries delivery.
        if (connection == lastConnection && pendingConnection == null) return
        generation += 1
        retryCount = 0
        pendingConnection = connection
        lastConnection = connection
        onStatusChange?.invoke(Status.CONNECTING, null)
        // If the page is already up, send now; otherwise the page's later "ready" message sends
        // it.
        if (ready) {
            sendConnectCommand(generation)
        } else {
            startPreparation()
        }
    }

    fun disconnect() {
        released = true
        generation += 1
        pendingConnection = null
        lastConnection = null
        // Clearing ready makes the next connect() reload the page through startPreparation.
        ready = false
        preparing = false
        retryCount = 0
        // Drops pending retries and any queued bridge or preparation posts.
        mainHandler.removeCallbacksAndMessages(null)
        runCatching {
            webView.evaluateJavascript("window.disconnectVNC && window.disconnectVNC();", null)
        }
        runCatching { webView.stopLoading() }
    }

    fun destroy() {
        // Invalidates callbacks first, so nothing touches the WebView after it is destroyed.
        disconnect()
        runCatching { executor.shutdownNow() }
        runCatching { removeView(webView) }
        runCatching { webView.removeJavascriptInterface("DumateVncBridge") }
        runCatching { webView.destroy() }
    }

    private fun startPreparation() {
        // A connect() during a run only bumps the generation; the completion check below deals
        // with it.
        if (preparing || ready) return
        preparing = true
        val expected = generation
        preparingGeneration = expected
        executor.execute {
            // An exception counts as a failed setup.
            val ensured = runCatching { VncResourceManager.ensureResources(context) }.getOrDefault(false)
            mainHandler.post {
                if (released) return@post
                // Example: connect A at generation 1 starts a run, then connect B at generation 2
                // returns early; when the run ends, expected 1 ≠ 2 and preparingGeneration is 1,
                // so preparation restarts with 2.
                if (expected != generation) {
                    // A connect during this run found preparation busy; start it again for the newer one.
                    if (preparing && preparingGeneration == expected) {
                        preparing = false
                        startPreparation()
                    }
                    return@post
                }
                if (!ensured) {
                    // Clearing preparing lets a later connect or retry prepare again.
                    preparing = false
                    onStatusChange?.invoke(Status.FAILED, "resource_setup_failed")
                    return@post
                }
                // preparing stays true until the page posts "ready".
                webView.loadUrl("https://appassets.androidplatform.net/assets/vnc-preview/novnc_index.html")
            }
        }
    }

    private fun sendConnectCommand(expected: Long) {
        if (released || expected != generation) return
        // A null here means the connection was already sent or was disconnected.
        val connection = pendingConnection ?: return
        // Cleared before sending, so connect() treats this connection as delivered.
        pendingConnection = null
        // JSONObject escapes the values, so its text can be embedded as a JavaScript object
        // literal; a null password is sent as an empty string.
        val js = JSONObject().apply {
            put("wsUrl", connection.wsUrl)
            put("password", connection.password.orEmpty())
            put("viewOnly", true)
            put("scaleViewport", true)
            put("clipViewport", true)
            put("resizeSession", false)
            put("dragViewport", false)
            put("focusOnClick", false)
            put("qualityLevel", 4)
            put("compressionLevel", 2)
        }.toString()
        webView.evaluateJavascript("void (window.connectVNC && window.connectVNC($js));", null)
    }

    private fun handleBridgeMessage(json: String) {
        // Malformed JSON is ignored; optString yields "" for missing keys, so an unknown status
        // matches no branch.
        val message = runCatching { JSONObject(json) }.getOrNull() ?: return
        val status = message.optString("status")
        val reason = message.optString("reason").takeIf { it.isNotEmpty() }
        if (status == "disconnected" && reason == "native_disconnect") {
            // Disconnects reported with reason native_disconnect are not forwarded.
            return
        }
        // Posted to the main thread because the bridge calls in from another thread.
        mainHandler.post {
            if (released) return@post
            when (status) {
                "ready" -> {
                    preparing = false
                    ready = true
                    // Sends whatever is pending under the current generation; if nothing is
                    // pending, nothing is sent.
                    sendConnectCommand(generation)
                }
                "connecting" -> onStatusChange?.invoke(Status.CONNECTING, reason)
                "connected" -> {
                    // Resetting on success gives a later failure the full set of retries.
                    retryCount = 0
                    onStatusChange?.invoke(Status.CONNECTED, reason)
                }
                "failed" -> scheduleRetry(reason)
                "disconnected" -> onStatusChange?.invoke(Status.DISCONNECTED, reason)
            }
        }
    }

    private fun scheduleRetry(reason: String?) {
        val connection = lastConnection
        // With MAX_RETRIES at 3, failures at retryCount 0, 1 and 2 each schedule a retry; the
        // fourth failure reports FAILED.
        if (released || connection == null || retryCount >= MAX_RETRIES) {
            onStatusChange?.invoke(Status.FAILED, reason)
            return
        }
        retryCount += 1
        val expected = generation
        mainHandler.postDelayed({
            // A connect() or disconnect() during the one-second delay cancels this retry.
            if (!released && expected == generation) {
                // Re-arms the connection, since it was cleared when it was sent.
                pendingConnection = connection
                onStatusChange?.invoke(Status.CONNECTING, "retry")
                if (ready) sendConnectCommand(generation) else startPreparation()
            }
        }, 1000)
    }

    /**
     * Only the explicit asset directory is exposed.
     */
    private fun resolveAsset(path: String): WebResourceResponse {
        return try {
            val dir = VncResourceManager.getResourceDir(context)
            // Canonical paths resolve ".." and symlinks, so any escape from the directory shows up
            // in the comparison below.
            val root = dir.canonicalPath
            val canonical = File(dir, path).canonicalFile
            // Adding the separator stops a sibling such as "/x/vnc2/a.js" from matching the root
            // "/x/vnc".
            if (canonical.path != root && !canonical.path.startsWith(root + File.separator)) {
                WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null)
            } else if (!canonical.exists()) {
                WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null)
            } else {
                // The three-argument constructor answers with status 200; the WebView reads and
                // closes the stream.
                WebResourceResponse(
                    mimeTypeFor(path),
                    "utf-8",
                    FileInputStream(canonical)
                )
            }
        } catch (e: Exception) {
            // This covers I/O errors, including a path that names a directory, which
            // FileInputStream rejects.
            AppLogger.log(
                "LocalNoVncWebView",
                "asset not found: $path"
            )
            WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null)
        }
    }

    private fun mimeTypeFor(path: String): String {
        // Matched by case-sensitive suffix on the requested path; unknown types fall back to
        // application/octet-stream.
        return when {
            path.endsWith(".html") -> "text/html"
            path.endsWith(".js") -> "text/javascript"
            path.endsWith(".mjs") -> "text/javascript"
            path.endsWith(".css") -> "text/css"
            path.endsWith(".json") -> "application/json"
            path.endsWith(".png") -> "image/png"
            path.endsWith(".svg") -> "image/svg+xml"
            else -> "application/octet-stream"
        }
    }
    /**
     * Claiming every touch keeps input away from the WebView, on top of the viewOnly option sent
     * to the page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = true

    companion object {
        private const val MAX_RETRIES = 3
    }
}
