package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 问题信息数据模型
 *
 * @property question 问题文本
 * @property header 问题头部（默认为空字符串）
 * @property options 问题选项列表，可为 null
 * @property multiple 是否支持多选，可为 null
 * @property custom 是否允许自定义输入，可为 null
 */
data class QuestionInfoBean(
    @SerializedName("question") val question: String = "",
    @SerializedName("header") val header: String = "",
    @SerializedName("options") val options: List<QuestionOptionBean>? = null,
    @SerializedName("multiple") val multiple: Boolean? = null,
    @SerializedName("custom") val custom: Boolean? = null
)
