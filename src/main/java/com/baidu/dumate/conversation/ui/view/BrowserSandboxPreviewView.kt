/*
 * Card that shows a loading panel with status text until a lazily created LocalNoVncWebView
 * reports CONNECTED, and then shows the web view and the dot. Status callbacks from the web view
 * pass through applyStatus into showStatus or showConnected, and those two set the `connected`
 * flag. Taps on the card or on the web view reach onTapPreview only while that flag is true.
 * DISCONNECTED and FAILED clear the flag and fire onConnectionFailed without changing visibility.
 * release() destroys and detaches the web view, so the next connect builds a new one.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.browser.LocalNoVncWebView

/**
 * 浏览器沙箱预览卡片。
 *
 * 三态：加载中（状态文案） / 已连接（展示 WebView + 红点） / 失败（通知外部）。
 */
class BrowserSandboxPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val webContainer: FrameLayout
    private val loadingView: LinearLayout
    private val statusText: TextView
    private val dot: View
    private var webView: LocalNoVncWebView? = null

    /**
     * Last requested target, which connect uses to skip repeat calls. It is null after release, so
     * the same arguments will reconnect.
     */
    private var connection: Connection? = null
    /**
     * True only between showConnected and the next showStatus, failure status or release.
     */
    private var connected = false

    /**
     * A data class, so equality compares both fields: the same URL with a different password
     * counts as a new target and reconnects.
     */
    private data class Connection(val wsUrl: String, val password: String?)

    var onTapPreview: (() -> Unit)? = null
    /** 连接进入 DISCONNECTED / FAILED 时回调。 */
    var onConnectionFailed: (() -> Unit)? = null

    init {
        id = R.id.browser_sandbox_preview
        LayoutInflater.from(context).inflate(R.layout.view_browser_sandbox_preview, this, true)
        webContainer = findViewById(R.id.browser_sandbox_preview_web)
        loadingView = findViewById(R.id.browser_sandbox_preview_loading)
        statusText = findViewById(R.id.browser_sandbox_preview_status)
        dot = findViewById(R.id.browser_sandbox_preview_dot)

        val border = android.graphics.drawable.GradientDrawable().apply {
            cornerRadius = resources.getDimension(R.dimen.dp2)
            setColor(ContextCompat.getColor(context, R.color.dumate_browser_sandbox_preview_border))
        }
        webContainer.background = border
        // Clips the web view to the container background's rounded outline.
        webContainer.clipToOutline = true

        val dotDrawable = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.dumate_browser_sandbox_preview_dot))
            setStroke(
                resources.getDimensionPixelSize(R.dimen.dp1),
                ContextCompat.getColor(context, R.color.white)
            )
        }
        dot.background = dotDrawable

        setOnClickListener { tapPreview() }
        // The launching text shows before any connect, while no web view exists yet.
        showStatus(R.string.dumate_browser_sandbox_preview_launching)
    }

    /** 根据 VNC 连接状态切换显示。 */
    private fun applyStatus(status: LocalNoVncWebView.Status) {
        when (status) {
            LocalNoVncWebView.Status.CONNECTED -> showConnected()
            LocalNoVncWebView.Status.READY,
            LocalNoVncWebView.Status.CONNECTING -> showStatus(R.string.dumate_browser_sandbox_preview_loading)
            LocalNoVncWebView.Status.DISCONNECTED,
            LocalNoVncWebView.Status.FAILED -> {
                // Visibility is left as it was; only the flag and the callback change.
                connected = false
                onConnectionFailed?.invoke()
            }
            else -> {}
        }
    }

    /** 点击预览（仅已连接时触发）。 */
    private fun tapPreview() {
        if (connected) {
            onTapPreview?.invoke()
        }
    }

    /** 连接 VNC；相同 wsUrl+password 且 WebView 已存在时不重连。 */
    fun connect(wsUrl: String, password: String?) {
        val wanted = Connection(wsUrl, password)
        // Skips the call only when the target is unchanged and a web view exists.
        if (connection == wanted && webView != null) return
        connection = wanted

        // A changed target reuses the existing web view and only calls connect on it again; a new
        // view is built only when none exists.
        val wv = webView ?: LocalNoVncWebView(context, onStatusChange = { status, _ ->
            applyStatus(status)
        }).apply {
            setOnClickListener { tapPreview() }
            this.id = R.id.browser_sandbox_preview_webview
            this.background = android.graphics.drawable.GradientDrawable().apply {
                cornerRadius = resources.getDimension(R.dimen.dp1)
                setColor(ContextCompat.getColor(context, R.color.white))
            }
            this.clipToOutline = true
        }.also {
            webView = it
            // Index 0 puts the web view first in drawing order, below the container's other
            // children.
            webContainer.addView(
                it, 0,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            )
        }

        // 更新三态
        showStatus(R.string.dumate_browser_sandbox_preview_loading)
        // The web view stays INVISIBLE from the showStatus above until a CONNECTED status arrives.
        wv.connect(wsUrl, password)
    }

    /** 释放 WebView 并清空连接信息。 */
    fun release() {
        connection = null
        connected = false
        webView?.let {
            it.destroy()
            // The view is destroyed first and then detached, and the reference is dropped next so
            // connect will rebuild it.
            webContainer.removeView(it)
        }
        webView = null
    }

    private fun showStatus(resId: Int) {
        connected = false
        statusText.setText(resId)
        loadingView.visibility = View.VISIBLE
        dot.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the web view's size in the layout while it is hidden.
        webView?.visibility = View.INVISIBLE
    }

    private fun showConnected() {
        connected = true
        loadingView.visibility = View.GONE
        dot.visibility = View.VISIBLE
        webView?.visibility = View.VISIBLE
    }
}
