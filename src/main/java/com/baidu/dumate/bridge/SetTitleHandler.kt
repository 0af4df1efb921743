/*
 * Passes the title from `navigation.setTitle` to the injected callback, but only when
 * `ChatModeStore` is in WEBVIEW mode. Unlike the other handlers, every method here resolves
 * success, including unknown ones and titles ignored in other modes.
 */
package com.baidu.dumate.bridge

import chat.ChatModeStore
import com.baidu.dumate.conversation.ChatMode
import org.json.JSONObject

/**
 * `navigation` 插件——H5 通知原生更新当前页面标题（仅 WEBVIEW 模式下生效）。
 */
class SetTitleHandler(
    private val onSetTitle: (title: String) -> Unit
) : BridgePlugin {

    override val name = "navigation"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "setTitle" -> {
                // The mode is checked on every call. A missing title is forwarded as an empty
                // string.
                if (ChatModeStore.chatMode == ChatMode.WEBVIEW) {
                    onSetTitle(params.optString("title", ""))
                }
                bridge.resolveSuccess(callbackId)
            }
            else -> bridge.resolveSuccess(callbackId)
        }
    }
}
