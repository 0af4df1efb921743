package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 待回复问题请求（单个 question 对象）。
 * 一个请求可包含多个问题子项。
 */
data class QuestionRequestBean(
    /** 该问题请求 ID */
    @SerializedName("id")
    val id: String,

    /** 所属会话 ID */
    @SerializedName("sessionID")
    val sessionID: String,

    /** 问题子项列表（可为空） */
    @SerializedName("questions")
    val questions: List<Question>?
) {
    /**
     * 单个问题子项。
     */
    data class Question(
        /** 问题描述文本 */
        @SerializedName("question")
        val question: String,

        /** 问题标题 */
        @SerializedName("header")
        val header: String
    )
}
