/*
 * Holds one performance report, with a type, subtype, data map, optional message and extra-data
 * map, under Gson keys; equality, hashing and text form compare all five fields.
 */
package com.baidu.dumate.bls

import com.google.gson.annotations.SerializedName

class PerfReport {
    /**
     * Nothing in this class assigns the lateinit fields, so equals, hashCode or toString on an
     * unfilled instance throws UninitializedPropertyAccessException.
     */
    @SerializedName("type")
    private lateinit var type: String
    @SerializedName("subtype")
    private lateinit var subtype: String
    @SerializedName("data")
    private lateinit var data: Map<String, Any>
    @SerializedName("msg")
    private var msg: String? = null
    @SerializedName("extra_data")
    private lateinit var extraData: Map<String, Any>

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PerfReport) {
            return false
        }

        if (type != other.type) {
            return false
        }

        if (subtype != other.subtype) {
            return false
        }

        if (data != other.data) {
            return false
        }

        if (msg != other.msg) {
            return false
        }

        if (extraData != other.extraData) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + subtype.hashCode()
        result = 31 * result + data.hashCode()
        // A null message adds 0; the maps hash by content, in line with the content checks in
        // equals.
        result = 31 * result + (msg?.hashCode() ?: 0)
        result = 31 * result + extraData.hashCode()
        return result
    }

    override fun toString(): String {
        return "PerfReport(type=$type, subtype=$subtype, data=$data, msg=$msg, extraData=$extraData)"
    }
}
