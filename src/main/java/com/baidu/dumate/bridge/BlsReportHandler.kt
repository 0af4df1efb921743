/*
 * Forwards the page's `bls.report` calls straight to `ErrorReporter` and then acknowledges
 * success; any other method gets a failure callback.
 */
package com.baidu.dumate.bridge

import android.content.Context
import app.report.ErrorReporter
import org.json.JSONObject

/**
 * BLS 上报桥接插件（`bls` namespace）。
 *
 * - `report`：接收 H5 侧调用，解析参数后调用 ErrorReporter 上报埋点。
 *
 * 参数：type, sub_type, msg, extra_data（可选）。
 */
class BlsReportHandler(
    private val context: Context
) : BridgePlugin {

    override val name: String = "bls"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "report" -> reportEvent(params, callbackId, bridge)
            else -> bridge.sendCallback(callbackId, JSONObject().put("success", false)
                .put("error", "unknown method: $method"))
        }
    }

    /**
     * 处理 H5 侧 `bls.report` bridge 调用。
     * 直接透传 ErrorReporter 类型和子类型，不映射、不追加字段。
     */
    fun reportEvent(params: JSONObject, callbackId: String, bridge: WebBridge) {
        // Missing fields become empty strings with no validation, so a report is sent even when
        // `type`, `sub_type` and `msg` are all empty.
        val type = params.optString("type", "")
        val subType = params.optString("sub_type", "")
        val msg = params.optString("msg", "")
        val extraData = parseExtraData(params.optJSONObject("extra_data"))
        // Success is resolved only after `reportWithExtras` returns. It does not indicate whether
        // the report was actually delivered.
        ErrorReporter.reportWithExtras(context, type, subType, msg, extraData)
        bridge.resolveSuccess(callbackId)
    }

    /**
     * 封装 extra_data 解析：纯透传，不追加任何 key。
     */
    fun parseExtraData(extra: JSONObject?): Map<String, Any?> {
        // `optJSONObject` yields null both when `extra_data` is missing and when it is not an
        // object, so either case produces an empty map.
        if (extra == null) return emptyMap()
        val result = linkedMapOf<String, Any?>()
        for (key in extra.keys()) {
            // Values are kept as raw `opt` results, so nested `JSONObject`/`JSONArray` values and
            // `JSONObject.NULL` pass through unchanged. The linked map keeps key iteration order.
            result[key] = extra.opt(key)
        }
        return result
    }
}
