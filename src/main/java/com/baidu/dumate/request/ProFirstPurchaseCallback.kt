/*
 * Resumes the isProFirstPurchase continuation. It gives true only when code is 0 and
 * firstAutoRenew lists the Pro product. Any transport failure gives false, never an exception.
 */
package com.baidu.dumate.request

import com.baidu.dumate.request.ChargeActivityQueryRequest.Companion.PRODUCT_DUMATE_PLAN_PRO
import com.baidu.dumate.request.ChargeActivityQueryRequest.Companion.TAG
import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ProFirstPurchaseCallback(
    private val continuation: CancellableContinuation<Boolean>
) : ApiClient.ResponseCallback<ChargeActivityQueryRequest.Response> {
    override fun onSuccess(data: ChargeActivityQueryRequest.Response) {
        // Skips a continuation that was cancelled or has already completed, so it is not resumed a
        // second time.
        if (!continuation.isActive) return
        // Example: code 0 with a null result, or a list without dumatePlanPro, gives null or
        // false, so eligible is false.
        val eligible = data.code == 0 &&
            data.result?.firstAutoRenew?.contains(PRODUCT_DUMATE_PLAN_PRO) == true
        AppLogger.i(TAG, "isProFirstPurchase success: eligible=$eligible")
        continuation.resume(eligible)
    }

    override fun onFailure(error: String) {
        if (!continuation.isActive) return
        AppLogger.l(TAG, "isProFirstPurchase failed: $error")
        continuation.resume(false)
    }
}
