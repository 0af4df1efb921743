/*
 * Opens a half-sheet dialog for the page's "open" request after checking the requested URL with
 * UrlValidator.isAllowedUrl and confirming the activity is still alive. The open call is answered
 * as soon as the dialog is shown. When the dialog later closes, its reason is pushed to the page
 * as a webviewDialog.onClose native call.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import com.baidu.dumate.widget.dialog.HalfSheetDialog
import org.json.JSONObject

/**
 * WebView 请求 APP 打开弹窗的 Bridge 插件
 */
class WebDialogHandler(
    private val activity: Activity,
    private val dialogCallback: WebViewBridgeHandler.WebOpener?
) : BridgePlugin {

    override val name: String
        get() = "webviewDialog"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "open" -> openDialog(params, callbackId, bridge)
            else -> bridge.sendCallback(callbackId, JSONObject()
                .put("success", false)
                .put("error", "unknown method: $method"))
        }
    }

    private fun openDialog(params: JSONObject, callbackId: String, bridge: WebBridge) {
        val url = params.optString("url", "")
        // The dialog's URL goes through the same check as bridge callers, so it must be https on a
        // trusted host or the allowed local file.
        if (url.isEmpty() || !UrlValidator.isAllowedUrl(url)) {
            bridge.sendCallback(callbackId, JSONObject()
                .put("success", false)
                .put("error", "invalid or missing url"))
            return
        }
        // Showing a dialog on a finishing or destroyed activity would fail, so the request is
        // refused with an error instead.
        if (activity.isFinishing || activity.isDestroyed) {
            bridge.sendCallback(callbackId, JSONObject()
                .put("success", false)
                .put("error", "activity is finishing"))
            return
        }
        try {
            val config = HalfSheetDialog.Config(
                url = url,
                height = params.optDouble("height", 0.72),
                title = params.optString("title", ""),
                closeIconType = params.optInt("closeIconType", 0),
                useFullScreen = params.optBoolean("useFullScreen", false),
                titleBarHeight = params.optDouble("titleBarHeight", 0.0),
                dialogBgColor = params.optString("dialogBgColor", ""),
                useLoading = params.optBoolean("useLoading", false)
            )

            HalfSheetDialog(activity, config, dialogCallback) { reason ->
                bridge.sendNativeCall("webviewDialog", "onClose", JSONObject().put("reason", reason))
            }.show()
            bridge.resolveSuccess(callbackId)
        } catch (e: Exception) {
            bridge.sendCallback(callbackId, JSONObject()
                .put("success", false)
                .put("error", e.message ?: "open dialog failed"))
        }
    }
}
