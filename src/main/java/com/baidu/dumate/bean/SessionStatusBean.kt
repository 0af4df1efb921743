package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 会话状态查询响应 Bean
 *
 * @Description Session status query response
 */
data class SessionStatusBean(
    /** 状态码 @Description Status code */
    @SerializedName("code")
    val code: Int = -1,

    /** 消息 @Description Message */
    @SerializedName("message")
    val message: String? = null,

    /** 会话状态结果 Map @Description Session status result map */
    @SerializedName("result")
    val result: Map<String, SessionStatusItemBean?>? = null
)
