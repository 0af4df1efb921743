package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 通用响应：只读取 code 与 message，code 为 0 时成功
 */
data class BaseBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null
)
