package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 企业登录下 `/scheduler/job/history` 的响应：result 直接是一页记录
 */
data class SchedulerJobHistoryEnterpriseBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: SchedulerJobHistoryPage? = null
)
