package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 会话列表响应（/session/list）
 */
data class SessionListBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: List<SessionCreateBean>? = null
)
