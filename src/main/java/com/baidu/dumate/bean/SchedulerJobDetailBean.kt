package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 单个任务的响应（detail / update / start / stop / delete）：code 为 0 时 result 是该任务
 */
data class SchedulerJobDetailBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val job: SchedulerJobBean? = null
)
