/*
 * Routes `network.request` to `ConsoleProxyOwner`, passing along the callback id and bridge so
 * that it sends the reply itself. This handler replies directly only for unknown methods, with a
 * failure.
 */
package com.baidu.dumate.bridge

import org.json.JSONObject

/**
 * 网络请求桥接插件（`network` namespace）。
 *
 * - `request`：转交 [ConsoleProxyOwner] 处理，结果通过 callback 返回前端。
 */
class NetworkHandler : BridgePlugin {

    override val name: String = "network"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "request" -> ConsoleProxyOwner.request(params, callbackId, bridge)
            else -> bridge.sendCallback(callbackId, JSONObject().put("success", false)
                .put("error", "unknown method: $method"))
        }
    }
}
