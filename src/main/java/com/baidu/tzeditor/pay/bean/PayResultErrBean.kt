/*
 * Represents a payment error reply with an Int statusCode and optional statusMsg and responseData
 * strings, all mapped by @SerializedName and compared by value.
 */
package com.baidu.tzeditor.pay.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 1)
class PayResultErrBean {
    @SerializedName("statusCode")
    private var statusCode: Int = 0

    @SerializedName("statusMsg")
    private var statusMsg: String? = null

    @SerializedName("responseData")
    private var responseData: String? = null

    override fun toString(): String {
        return "PayResultErrBean(statusCode=$statusCode, statusMsg=$statusMsg, responseData=$responseData)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayResultErrBean) return false

        if (statusCode != other.statusCode) return false
        if (statusMsg != other.statusMsg) return false
        if (responseData != other.responseData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = statusCode.hashCode()
        // Null text fields count as 0, so a default instance with statusCode 0 hashes to 0 through
        // every step.
        result = 31 * result + (statusMsg?.hashCode() ?: 0)
        result = 31 * result + (responseData?.hashCode() ?: 0)
        return result
    }

    /**
     * Empty companion, which gives the class a receiver for extension functions declared on
     * PayResultErrBean.Companion.
     */
    companion object
}
