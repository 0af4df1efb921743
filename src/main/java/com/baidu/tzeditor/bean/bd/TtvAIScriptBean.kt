/*
 * Gson fills each field from the snake_case JSON key named in its annotation, including toast,
 * content and two URL strings.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class TtvAIScriptBean(
    @SerializedName("biz_code")
    val bizCode: Int,

    @SerializedName("toast")
    val toast: String,

    @SerializedName("content")
    val content: String,

    @SerializedName("share_url")
    val shareUrl: String,

    @SerializedName("helper_url")
    val helperUrl: String,

    @SerializedName("show_score")
    val showScore: Int,

    @SerializedName("score_widget")
    val scoreWidget: ScoreWidgetBean?,
)
