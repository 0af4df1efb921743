/*
 * Holds one error report for Gson under snake_case keys; the message and extra-data values may be
 * null.
 */
package com.baidu.dumate.bls

import com.google.gson.annotations.SerializedName

data class ErrorReport(
    @SerializedName("err_type")
    val errType: String,
    @SerializedName("err_subtype")
    val errSubtype: String,
    @SerializedName("err_msg")
    val errMsg: String?,
    @SerializedName("err_extra_data")
    val errExtraData: Map<String, Any?>
)
