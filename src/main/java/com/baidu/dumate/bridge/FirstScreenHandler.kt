/*
 * Hands the page name from `perf.firstScreenReady` to the injected callback and then resolves
 * success; other methods get a failure callback.
 */
package com.baidu.dumate.bridge

import org.json.JSONObject

/**
 * H5 侧首屏就绪上报（`perf` namespace）。
 *
 * - `firstScreenReady`：把 H5 上报的 page 交给构造时注入的回调。
 */
class FirstScreenHandler(
    private val onFirstScreenReady: (page: String) -> Unit
) : BridgePlugin {

    override val name: String = "perf"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "firstScreenReady" -> {
                // 非字符串或缺失的 page 按空串处理
                val page = params.opt("page") as? String ?: ""
                // The callback runs synchronously before the reply. If it throws, no success is
                // resolved.
                onFirstScreenReady(page)
                bridge.resolveSuccess(callbackId)
            }
            else -> bridge.sendCallback(
                callbackId,
                JSONObject().put("success", false).put("error", "unknown method: $method")
            )
        }
    }
}
