package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 项目定时任务组。
 */
data class ProjectJobsGroup(
    @SerializedName("projectID") val projectID: String = "",
    @SerializedName("jobs") val jobs: List<SchedulerJobBean>? = null
)
