/*
 * Wraps a bridge and callback id as a function value, so a score request can later resolve the JS
 * callback with the quota result converted by PointsQuotaManager.quotaToJson.
 */
package com.baidu.dumate.bridge

import com.baidu.dumate.conversation.util.PointsQuotaManager
import com.baidu.dumate.request.PointsQuotaRequest

/**
 * 积分校验成功回调。
 * 将 [com.baidu.dumate.request.PointsQuotaRequest.QuotaCheckResult] 序列化为 H5 可消费的 JSON，
 * 通过 [WebBridge.resolveCallback] 回传。
 */
class ScoreResultCallback(
    private val bridge: WebBridge,
    private val callbackId: String
) : (PointsQuotaRequest.QuotaCheckResult) -> Unit {

    override fun invoke(result: PointsQuotaRequest.QuotaCheckResult) {
        bridge.resolveCallback(callbackId, PointsQuotaManager.quotaToJson(result))
    }
}
