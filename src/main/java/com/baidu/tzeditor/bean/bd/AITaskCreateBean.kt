/*
 * Gson maps a reply of toast and content text, biz_code, used and limit counts, and integer show_*
 * flags beside a helper URL and share and score widgets.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

/**
 * Only scoreWidget is declared nullable, though Gson can leave any field missing from the JSON
 * null.
 */
data class AITaskCreateBean(
    @SerializedName("toast")
    val toast: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("biz_code")
    val bizCode: Int,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("used")
    val used: Int,
    @SerializedName("show_helper")
    val showHelper: Int,
    @SerializedName("helper_url")
    val helperUrl: String,
    @SerializedName("show_share")
    val showShare: Int,
    @SerializedName("share_widget")
    val shareWidget: ShareWidget,
    @SerializedName("show_score")
    val showScore: Int,
    @SerializedName("score_widget")
    val scoreWidget: ScoreWidgetBean?,
)
