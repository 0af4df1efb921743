/*
 * Connects the WebView page to native plugins. The page posts JSON messages to the "nativeBridge"
 * object; each message is parsed and handed to the UI runner, checked against the page's current
 * URL, then routed by plugin name to a registered BridgePlugin. Plugins answer through
 * sendCallback, resolveCallback or resolveSuccess, which call DumateBridge._handleCallback in the
 * page, and they can push unsolicited events with sendNativeCall. A plugin must be registered
 * before its messages arrive, or dispatch answers "unknown plugin".
 */
package com.baidu.dumate.bridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.baidu.tzeditor.base.utils.AppLogger
import org.json.JSONObject

/**
 * WebView JS Bridge
 * 负责 addJavascriptInterface、sendCallback、sendNativeCall、插件分发
 */
class WebBridge(
    private val webView: WebView,
    private val uiRunner: (Runnable) -> Unit
) {
    /**
     * Keyed by BridgePlugin.name; registering a second plugin with the same name replaces the
     * first.
     */
    private val handlers = mutableMapOf<String, BridgePlugin>()

    fun addJsInterface() {
        webView.addJavascriptInterface(JsInterface(), "nativeBridge")
    }

    fun clearHandlers() {
        handlers.clear()
    }

    /**
     * 获取 Web 当前加载的 URL（从 WebView 实例动态读取，反映真实状态）
     */
    fun getCurrentUrl(): String? {
        return webView.url
    }

    private fun dispatch(pluginName: String, method: String, params: JSONObject, callbackId: String) {
        AppLogger.i(TAG, "dispatch: plugin=$pluginName, method=$method, registered=${handlers.keys}")

        // 安全校验：仅响应可信域名或本地白名单文件的 Bridge 调用
        val currentUrl = webView.url ?: ""
        if (!UrlValidator.isAllowedUrl(currentUrl)) {
            AppLogger.w(TAG, "dispatch blocked: untrusted source url=$currentUrl")
            // An empty callbackId marks a call that expects no reply, so every failure path stays
            // silent for it.
            if (callbackId.isNotEmpty()) {
                sendCallback(callbackId, JSONObject()
                    .put("success", false)
                    .put("error", "untrusted source"))
            }
            return
        }

        val handler = handlers[pluginName]
        if (handler != null) {
            try {
                handler.handle(method, params, callbackId, this)
            } catch (e: Throwable) {
                AppLogger.w(TAG, "dispatch error: plugin=$pluginName, method=$method, err=${e.message}")
                if (callbackId.isNotEmpty()) {
                    sendCallback(callbackId, JSONObject()
                        .put("success", false)
                        .put("error", e.message ?: "unknown error"))
                }
            }
        } else {
            if (callbackId.isNotEmpty()) {
                sendCallback(callbackId, JSONObject()
                    .put("success", false)
                    .put("error", "unknown plugin: $pluginName"))
            }
        }
    }

    // ---- BridgePlugin 回调桥梁，提供给插件调用 ----

    fun sendCallback(callbackId: String, result: JSONObject) {
        if (callbackId.isEmpty()) return
        // callbackId 来自页面，需转义为 JS 字符串字面量
        val script = "javascript:DumateBridge._handleCallback(${JSONObject.quote(callbackId)},$result)"
        uiRunner(Runnable { webView.evaluateJavascript(script, null) })
    }

    fun resolveCallback(callbackId: String, result: JSONObject) {
        if (callbackId.isEmpty()) return
        // Mutates the caller's object by adding success=true before sending.
        result.put("success", true)
        sendCallback(callbackId, result)
    }

    fun resolveSuccess(callbackId: String) {
        if (callbackId.isEmpty()) return
        sendCallback(callbackId, JSONObject().put("success", true))
    }

    fun sendNativeCall(plugin: String, method: String, params: JSONObject) {
        val script = "javascript:DumateBridge._handleNativeCall('${plugin}','${method}',$params)"
        uiRunner(Runnable { webView.evaluateJavascript(script, null) })
    }

    fun registerHandler(handler: BridgePlugin) {
        handlers[handler.name] = handler
    }

    inner class JsInterface {
        @JavascriptInterface
        fun postMessage(messageJson: String) {
            try {
                AppLogger.i(TAG, "postMessage received: $messageJson")
                val json = JSONObject(messageJson)
                val plugin = json.optString("plugin")
                val method = json.optString("method")
                val params = json.optJSONObject("params") ?: JSONObject()
                val callbackId = json.optString("callbackId", "")

                uiRunner(Runnable { dispatch(plugin, method, params, callbackId) })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val TAG = "DuMateBridge"
    }
}
