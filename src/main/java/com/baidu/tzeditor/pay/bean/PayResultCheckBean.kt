/*
 * Holds a payment check result as three strings, desc, status and statusNumber, with value
 * equality over all three. statusNumber is stored as text, so any numeric use requires parsing it
 * first.
 */
package com.baidu.tzeditor.pay.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 1)
class PayResultCheckBean {
    @SerializedName("desc")
    private var desc: String = ""

    @SerializedName("status")
    private var status: String = ""

    @SerializedName("statusNumber")
    private var statusNumber: String = ""

    override fun toString(): String {
        return "PayResultCheckBean(desc=$desc, status=$status, statusNumber=$statusNumber)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayResultCheckBean) return false

        if (desc != other.desc) return false
        if (status != other.status) return false
        if (statusNumber != other.statusNumber) return false

        return true
    }

    /**
     * Uses the same three fields as equals; with all strings empty the result is 0, since an empty
     * String hashes to 0 and 31*0+0 stays 0.
     */
    override fun hashCode(): Int {
        var result = desc.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + statusNumber.hashCode()
        return result
    }
}
