/*
 * Gson maps one activity entry with counts, picture and H5 links, a collect flag and recommend
 * start and end times, plus a mutable shown flag keyed by its own name.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and Gson keeps these defaults
 * for absent keys, e.g. -1 for a missing recommend time and 0 for a missing count.
 */
data class ActivitiesItemBean(
    @SerializedName("activity_id")
    val activityId: String? = null,
    @SerializedName("activity_name")
    val activityName: String? = null,
    @SerializedName("attend_user_cnt")
    val attendUserCnt: Int = 0,
    @SerializedName("contribute_video_cnt")
    val contributeVideoCnt: Int = 0,
    @SerializedName("head_pic")
    val headPic: String? = null,
    @SerializedName("is_collect")
    val isCollect: Boolean = false,
    @SerializedName("rule_pic")
    val rulePic: String? = null,
    @SerializedName("topic_recommend_end_time")
    val topicRecommendEndTime: Long = -1L,
    @SerializedName("topic_recommend_start_time")
    val topicRecommendStartTime: Long = -1L,
    @SerializedName("h5_url")
    val h5Url: String? = null,
    @Expose
    var shown: Boolean = false,
)
