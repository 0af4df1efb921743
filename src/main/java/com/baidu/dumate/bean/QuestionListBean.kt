package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 待回复问题列表的响应。
 */
data class QuestionListBean(
    /** 响应状态码 */
    @SerializedName("code")
    val code: Int = -1,

    /** 响应消息 */
    @SerializedName("message")
    val message: String? = null,

    /** 问题请求列表 */
    @SerializedName("result")
    val result: List<QuestionRequestBean>? = null
)
