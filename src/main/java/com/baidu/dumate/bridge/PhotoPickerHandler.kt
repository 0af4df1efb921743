/*
 * Starts a system picker for the web page's `photoPicker.pick` call. The callbackId is handed to
 * setCallbackId before launching, so whoever receives pickPhotosLauncher's result can answer the
 * right callback. This handler itself sends no reply for pick.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import org.json.JSONObject

/**
 * Handles `photoPicker` bridge calls.
 */
class PhotoPickerHandler(
    private val activity: Activity,
    private val pickPhotosLauncher: ActivityResultLauncher<Intent>,
    private val setCallbackId: (String) -> Unit,
) : BridgePlugin {

    override val name: String = "photoPicker"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "pick" -> pick(params, callbackId)
            else -> bridge.sendCallback(callbackId,
                JSONObject().put("success", false).put("error", "unknown method: $method"))
        }
    }

    private fun pick(params: JSONObject, callbackId: String) {
        // maxCount only toggles multiple selection: the default 9 allows several items, while 1 or
        // less asks for one.
        val maxCount = params.optInt("maxCount", 9)
        val mediaType = params.optString("mediaType", "image")

        setCallbackId(callbackId)

        // Unknown mediaType values fall back to images.
        val mimeType = when (mediaType) {
            "video" -> "video/*"
            "all" -> "*/*"
            else -> "image/*"
        }
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            type = mimeType
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        }

        pickPhotosLauncher.launch(intent)
    }
}
