package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * `/scheduler/job/list*` 响应：code 为 0 时 result 是任务列表
 */
data class SchedulerJobListBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: List<SchedulerJobBean>? = null
)
