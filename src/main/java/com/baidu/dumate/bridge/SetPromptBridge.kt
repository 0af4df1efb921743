/*
 * Passes text from the web page to the onSetPrompt handler given by the host, through the "set"
 * method of the setPrompt namespace. Every call is logged with its method and params before it is
 * dispatched.
 */
package com.baidu.dumate.bridge

import com.baidu.tzeditor.base.utils.AppLogger
import org.json.JSONObject

/**
 * setPrompt 命名空间。
 *
 * H5 通过 `setPrompt.set({ text })` 将文案交给 [onSetPrompt]。
 */
class SetPromptBridge(
    private val onSetPrompt: (String) -> Unit
) : BridgePlugin {

    override val name: String = "setPrompt"

    override fun handle(
        method: String,
        params: JSONObject,
        callbackId: String,
        bridge: WebBridge
    ) {
        AppLogger.i("DuMateBridge", "SetPromptPlugin handle: method=$method, params=$params")
        when (method) {
            "set" -> {
                val text = params.optString("text", "")
                // Empty or absent text is rejected here, so onSetPrompt never receives an empty
                // string, and success is resolved only after the handler returns.
                if (text.isEmpty()) {
                    bridge.sendCallback(
                        callbackId,
                        JSONObject().put("success", false).put("error", "missing or empty text parameter")
                    )
                    return
                }
                onSetPrompt(text)
                bridge.resolveSuccess(callbackId)
            }
            else -> {
                bridge.sendCallback(
                    callbackId,
                    JSONObject().put("success", false).put("error", "unknown method: $method")
                )
            }
        }
    }
}
