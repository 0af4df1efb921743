/*
 * Lets a web page start the run-same flow for a share code: handle checks the code, switches to
 * the UI thread and passes the code to RunSameCoordinator marked as a bridge source, and a small
 * function object later turns the coordinator's boolean outcome into the status reply for the same
 * callbackId.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import com.baidu.dumate.conversation.ui.dialog.RunSameCoordinator
import com.baidu.tzeditor.base.utils.AppLogger
import org.json.JSONObject

/**
 * 跑同款 bridge
 *
 * 返回值：
 * { status: 'success' | 'fail' }
 */
class RunSamePlugin(private val activity: Activity) : BridgePlugin {

    override val name: String = "runSame"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        AppLogger.i("DuMateBridge", "RunSamePlugin handle: method=$method")
        when (method) {
            "run" -> {
                // Surrounding whitespace is trimmed, so a missing or blank shareCode answers fail
                // at once without starting the coordinator.
                val shareCode = params.optString("shareCode").trim()
                if (shareCode.isEmpty()) {
                    bridge.sendCallback(callbackId, JSONObject().put("status", "fail"))
                    return
                }

                activity.runOnUiThread {
                    startRunSame(shareCode, bridge, callbackId)
                }
            }
            else -> {
                // Unknown methods reply with success and error keys rather than the status key
                // that run uses.
                bridge.sendCallback(
                    callbackId,
                    JSONObject()
                        .put("success", false)
                        .put("error", "unknown_method")
                )
            }
        }
    }

    private fun startRunSame(shareCode: String, bridge: WebBridge, callbackId: String) {
        RunSameCoordinator.start(
            activity = activity,
            shareCode = shareCode,
            source = RunSameCoordinator.Source.BRIDGE,
            onResult = RunSameCallback(bridge, callbackId)
        )
    }

    /**
     * runSame 回调包装
     */
    private class RunSameCallback(
        private val bridge: WebBridge,
        private val callbackId: String
    ) : (Boolean) -> Unit {

        /**
         * Maps the outcome to the status key, for example true sends {status: 'success'} and false
         * sends {status: 'fail'}.
         */
        override fun invoke(success: Boolean) {
            val result = JSONObject()
                .put("status", if (success) "success" else "fail")
            bridge.sendCallback(callbackId, result)
        }
    }
}
