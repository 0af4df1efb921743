package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 会话消息响应：result 为消息列表
 */
data class SessionMessagesBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: List<MessageWrapper>? = null
)
