/*
 * Wraps the pass_auth JSON array as a reassignable list of PassAuthInfo entries.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class PassDataInfo(
    @SerializedName("pass_auth")
    var passAuth: List<PassAuthInfo>
)
