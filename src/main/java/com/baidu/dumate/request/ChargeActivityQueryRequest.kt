/*
 * Asks the charge activity endpoint whether the Pro plan is still a first purchase and returns the
 * answer as a suspending Boolean. isProFirstPurchase builds a fixed Android request body and posts
 * it through ApiClient under TAG. It then hands the continuation to ProFirstPurchaseCallback,
 * which resumes it. If the coroutine is cancelled, logCancel cancels requests by that same TAG.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.suspendCancellableCoroutine

class ChargeActivityQueryRequest {
    data class Body(
        @SerializedName("devicePlatform") val devicePlatform: String,
        @SerializedName("productType") val productType: String,
        @SerializedName("resourceNames") val resourceNames: List<String>
    )

    /**
     * code defaults to -1, so a reply without a code field is never read as the success code 0.
     */
    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null
    )

    data class Result(
        @SerializedName("firstAutoRenew") val firstAutoRenew: List<String>? = null
    )

    companion object {
        const val TAG = "ChargeActivityQuery"
        const val PATH = "/charge/activity/query"
        const val DUMATE_PLAN_TYPE = "dumatePlan"
        const val PLATFORM_ANDROID = "Android"
        const val PRODUCT_DUMATE_PLAN_PRO = "dumatePlanPro"
    }

    fun logCancel() {
        ApiClient.Instance.cancelByModule(TAG)
    }

    /**
     * 判断 dumatePlanPro 是否首次自动续费（`firstAutoRenew` 包含该资源即首购）。
     */
    suspend fun isProFirstPurchase(): Boolean = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            logCancel()
        }
        val body = Body(
            devicePlatform = PLATFORM_ANDROID,
            productType = DUMATE_PLAN_TYPE,
            resourceNames = listOf(PRODUCT_DUMATE_PLAN_PRO)
        )
        // Only the callback resumes the continuation, so a response that arrives after
        // cancellation is dropped there.
        ApiClient.Instance.post(path = PATH, tag = TAG, body = body, clazz = Response::class.java,
            callback = ProFirstPurchaseCallback(continuation)
        )
    }
}
