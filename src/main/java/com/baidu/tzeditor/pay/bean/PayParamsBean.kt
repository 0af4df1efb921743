/*
 * Carries the order parameters for a payment: an order id, an optional tpOrderId, a timestamp kept
 * as text, an optional product id, a native app id and a trade token, all in private fields mapped
 * by @SerializedName. The two optional ids are nullable, while the other strings start out empty,
 * and equals and hashCode treat both kinds consistently.
 */
package com.baidu.tzeditor.pay.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 1)
class PayParamsBean {
    @SerializedName("orderId")
    private var orderId: String = ""

    /**
     * Nullable unlike orderId, so equality compares two nulls as equal and hashing must guard it.
     */
    @SerializedName("tpOrderId")
    private var tpOrderId: String? = null

    @SerializedName("timestamp")
    private var timestamp: String = ""

    @SerializedName("productId")
    private var productId: String? = null

    @SerializedName("nativeAppId")
    private var nativeAppId: String = ""

    @SerializedName("tradeToken")
    private var tradeToken: String = ""

    override fun toString(): String {
        return "PayParamsBean(orderId=$orderId, tpOrderId=$tpOrderId, timestamp=$timestamp, productId=$productId, nativeAppId=$nativeAppId, tradeToken=$tradeToken)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayParamsBean) return false

        if (orderId != other.orderId) return false
        if (tpOrderId != other.tpOrderId) return false
        if (timestamp != other.timestamp) return false
        if (productId != other.productId) return false
        if (nativeAppId != other.nativeAppId) return false
        if (tradeToken != other.tradeToken) return false

        return true
    }

    override fun hashCode(): Int {
        var result = orderId.hashCode()
        // A null tpOrderId contributes 0 before the next multiplication by 31; productId is
        // handled the same way.
        result = 31 * result + (tpOrderId?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + nativeAppId.hashCode()
        result = 31 * result + tradeToken.hashCode()
        return result
    }
}
