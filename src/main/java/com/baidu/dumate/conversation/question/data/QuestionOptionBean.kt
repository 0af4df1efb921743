package com.baidu.dumate.conversation.question.data

import com.google.gson.annotations.SerializedName

/**
 * Question 选项数据类
 */
data class QuestionOptionBean(
    @SerializedName("label") val label: String = "",
    @SerializedName("description") val description: String = ""
)
