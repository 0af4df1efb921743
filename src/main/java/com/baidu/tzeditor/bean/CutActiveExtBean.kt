/*
 * Gson-mapped integer width and height, read from the width and height keys.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class CutActiveExtBean(
    @SerializedName("width")
    val mWidth: Int,

    @SerializedName("height")
    val mHeight: Int
)
