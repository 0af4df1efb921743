package com.baidu.dumate.conversation.question.data

import com.google.gson.annotations.SerializedName

/**
 * Question 信息数据类
 */
data class QuestionInfoBean(
    @SerializedName("question") val question: String = "",
    @SerializedName("header") val header: String = "",
    @SerializedName("options") val options: List<QuestionOptionBean>? = null,
    @SerializedName("multiple") val multiple: Boolean? = null,
    @SerializedName("custom") val custom: Boolean? = null
)
