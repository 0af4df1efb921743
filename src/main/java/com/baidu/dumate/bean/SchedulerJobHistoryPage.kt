package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 一页执行记录；totalCount 为该任务的记录总数（不只是本页）。
 */
data class SchedulerJobHistoryPage(
    @SerializedName("items") val items: List<SchedulerExecutionLogBean>? = null,
    @SerializedName("totalCount") val totalCount: Int = 0
)
