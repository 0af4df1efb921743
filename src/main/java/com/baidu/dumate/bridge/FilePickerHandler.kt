/*
 * Turns a page's "pick" request into a system content-picker launch. The reply is not sent here;
 * whoever receives the launcher's result sends it, using the callback id handed over through
 * setCallbackId.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import org.json.JSONObject

/**
 * 文件选择 Bridge 插件
 */
class FilePickerHandler(
    private val activity: Activity,
    private val pickFileLauncher: ActivityResultLauncher<Intent>,
    private val setCallbackId: (String) -> Unit
) : BridgePlugin {

    override val name: String
        get() = "filePicker"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "pick" -> {
                // Only compared against 1 to decide whether multi-select is allowed; the number
                // itself is not enforced as a limit here.
                val maxCount = params.optInt("maxCount", 1)
                val mediaType = params.optString("mediaType", "all")
                // Stored before launching so the result handler can find which page callback to
                // answer.
                setCallbackId(callbackId)
                val mimeType = when (mediaType) {
                    "image" -> "image/*"
                    "video" -> "video/*"
                    else -> "*/*"
                }
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = mimeType
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
                pickFileLauncher.launch(intent)
            }
            else -> bridge.sendCallback(callbackId, JSONObject()
                .put("success", false)
                .put("error", "unknown method: $method"))
        }
    }
}
