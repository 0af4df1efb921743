package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 单个会话的运行状态，type 为 idle、busy 或 retry
 */
data class SessionStatusItemBean(
    @SerializedName("type") val type: String? = null
)
