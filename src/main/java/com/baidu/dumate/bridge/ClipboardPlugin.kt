/*
 * Gives web pages access to the system clipboard through the bridge: handle routes by method name,
 * writes plain text at once for copy, and for read moves to the UI thread to show a confirmation
 * dialog whose buttons send the only reply for that callbackId.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import org.json.JSONObject

/**
 * 剪贴板 bridge
 *
 * copy 直接写入剪贴板，静默成功。
 * read 需要弹窗二次授权，用户允许后才返回剪贴板内容。
 */
class ClipboardPlugin(private val activity: Activity) : BridgePlugin {

    override val name: String = "clipboard"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "copy" -> {
                // A missing text parameter falls back to an empty string, so an empty clip is
                // written rather than the call failing.
                val text = params.optString("text", "")
                val clipboard = activity.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("code", text))
                bridge.resolveSuccess(callbackId)
            }
            "read" -> {
                // The dialog is built inside runOnUiThread, so handle returns at once and the
                // reply is sent later, when the user presses a button.
                activity.runOnUiThread { showReadConfirm(bridge, callbackId) }
            }
            else -> {
                bridge.sendCallback(callbackId,
                    JSONObject().put("success", false).put("error", "unknown method: $method"))
            }
        }
    }

    private fun showReadConfirm(bridge: WebBridge, callbackId: String) {
        AlertDialog.Builder(activity)
            .setTitle("读取剪贴板")
            .setMessage("有页面想读取剪贴板内容，是否允许？")
            .setNegativeButton("拒绝") { _, _ ->
                bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", "user denied"))
            }
            .setPositiveButton("允许") { _, _ ->
                val clipboard = activity.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = clipboard.primaryClip
                // Only the first clip item is read; with no clip or no text the page gets an empty
                // string, and the reply still reports success.
                val text = clip?.getItemAt(0)?.text?.toString() ?: ""
                bridge.sendCallback(callbackId, JSONObject().put("success", true).put("text", text))
            }
            .setCancelable(false)
            .show()
    }
}
