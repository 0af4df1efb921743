package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 问题选项数据模型
 *
 * @property label 选项标签
 * @property description 选项描述（默认为空字符串）
 */
data class QuestionOptionBean(
    @SerializedName("label") val label: String = "",
    @SerializedName("description") val description: String = ""
)
