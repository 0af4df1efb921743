/*
 * Opens the native cashier for `pay.polyPay` and maps its success, failure and cancel listener
 * outcomes onto callbacks with `statusCode` 0, 3 and 2. After a success, it fires a quota refresh
 * (`RateLimitRequest().resume()`) in a background coroutine whose result is ignored. That
 * coroutine scope lives as long as the handler, and nothing in this class cancels it.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import app.pay.CashierHolder
import app.pay.PayListener
import com.baidu.dumate.request.RateLimitRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 收银台桥接插件（`pay` namespace）。
 *
 * - `polyPay`：在原生层拉起收银台 [CashierHolder.pay2]。
 *
 * 支付成功后自动触发一次额度刷新；刷新失败不回传前端 callback。
 *
 * 返回体统一包含 `statusCode` 数字状态码：
 *   - 0=支付成功 / 2=用户取消 / 3=支付失败
 */
class PayHandler(
    private val activity: Activity
) : BridgePlugin {

    override val name: String = "pay"

    // 局部 scope：Handler 无显式 destroy，
    // SupervisorJob 避免单次额度刷新失败连带取消同 scope 的其他任务。
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "polyPay" -> {
                // A missing or empty token is rejected before the cashier opens. That reply
                // carries no `statusCode`, so the frontend has to check `success` and `error`.
                val tradeToken = params.optString("tradeToken", "")
                if (tradeToken.isEmpty()) {
                    bridge.sendCallback(callbackId, JSONObject().put("success", false)
                        .put("error", "tradeToken is required"))
                    return
                }
                // `panelType` and `chosenChannel` default to empty strings and are passed through
                // unchecked.
                val panelType = params.optString("panelType", "")
                val chosenChannel = params.optString("chosenChannel", "")
                CashierHolder.pay2(activity, tradeToken, panelType, chosenChannel,
                    object : PayListener {
                        // The success callback goes out before the refresh starts, so the frontend
                        // never waits on the refresh.
                        override fun onSuccess() {
                            // 成功：statusCode=0
                            bridge.sendCallback(callbackId, JSONObject()
                                .put("success", true)
                                .put("statusCode", 0))
                            // 支付成功后补一次额度刷新（不回传前端）
                            scope.launch {
                                // Any error from the refresh is discarded without logging or a
                                // callback.
                                try { RateLimitRequest().resume() } catch (_: Throwable) {}
                            }
                        }

                        // With org.json, putting a null value removes the key, so a null
                        // `failReason` leaves `error` absent.
                        override fun onFailure(failReason: String?) {
                            // 失败原因透传到 error；statusCode=3
                            bridge.sendCallback(callbackId, JSONObject()
                                .put("success", false)
                                .put("statusCode", 3)
                                .put("error", failReason))
                        }

                        // A cancel is reported with the fixed error string "cancel".
                        override fun onCancel() {
                            // 用户取消：success=false，statusCode=2
                            bridge.sendCallback(callbackId, JSONObject()
                                .put("success", false)
                                .put("statusCode", 2)
                                .put("error", "cancel"))
                        }
                    })
            }
            else -> bridge.sendCallback(callbackId, JSONObject().put("success", false)
                .put("error", "unknown method: $method"))
        }
    }
}
