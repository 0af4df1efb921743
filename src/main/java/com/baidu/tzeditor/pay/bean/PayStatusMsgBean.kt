/*
 * Pairs an optional code and message from a status reply; both are nullable Strings and both take
 * part in equality, hashing and toString.
 */
package com.baidu.tzeditor.pay.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 1)
class PayStatusMsgBean {
    @SerializedName("code")
    private var code: String? = null

    @SerializedName("msg")
    private var msg: String? = null

    override fun toString(): String {
        return "PayStatusMsgBean(code=$code, msg=$msg)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayStatusMsgBean) return false

        if (code != other.code) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from 0 when code is null, so two beans with null codes differ in hash only
        // through msg.
        var result = code?.hashCode() ?: 0
        result = 31 * result + (msg?.hashCode() ?: 0)
        return result
    }
}
