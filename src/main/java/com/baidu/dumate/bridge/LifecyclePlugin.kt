package com.baidu.dumate.bridge

import org.json.JSONObject

/**
 * JS 端生命周期相关对应的原生插件。
 *
 * @param onReady 当 H5 端调用 ready 时执行的回调。
 */
class LifecyclePlugin(
    private val onReady: () -> Unit
) : BridgePlugin {

    override val name: String
        get() = "lifecycle"

    /**
     * Only "ready" is handled. Neither it nor any other method answers callbackId.
     */
    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "ready" -> onReady()
        }
    }
}
