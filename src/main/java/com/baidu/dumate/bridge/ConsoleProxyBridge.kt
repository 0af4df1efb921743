/*
 * Routes bridge calls for "consoleProxy": "request" goes to ConsoleProxyOwner, and every other
 * method fails.
 */
package com.baidu.dumate.bridge

import androidx.compose.runtime.internal.StabilityInferred
import org.json.JSONObject

@StabilityInferred(parameters = 1)
class ConsoleProxyBridge : BridgePlugin {
    override val name: String = "consoleProxy"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "request" -> ConsoleProxyOwner.request(params, callbackId, bridge)
            else -> {
                // Unknown methods get an immediate callback with success false and the method
                // name.
                val resp = JSONObject().put("success", false).put("error", "unknown method: $method")
                bridge.sendCallback(callbackId, resp)
            }
        }
    }
}
