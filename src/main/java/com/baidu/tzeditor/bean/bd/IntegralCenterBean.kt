/*
 * Holds the points-center reply that Gson parses, joining the score figures with the task list and
 * optional display extras.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

/**
 * hasMore comes as an Int flag, not a Boolean, and the last three fields are nullable because
 * their keys may be missing.
 */
data class IntegralCenterBean(
    @SerializedName("score") val score: Int,
    @SerializedName("count") val count: Int,
    @SerializedName("has_more") val hasMore: Int,
    @SerializedName("task_list") val taskList: List<IntegralTaskItem>,
    @SerializedName("pending_score") val pendingScore: Int,
    @SerializedName("score_center") val scoreCenter: String?,
    @SerializedName("entrance_outline") val entranceOutline: EntranceOutline?,
    @SerializedName("carousel_text_list") val carouselTextList: List<CarouselText>?,
)
