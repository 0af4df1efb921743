/*
 * It uses the same keys as the enterprise bean, with one extra Result wrapper, so the page is read
 * at result?.result.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 个人登录下 `/scheduler/job/history` 的响应：一页记录在 result.result 里（比企业版深一层）
 */
data class SchedulerJobHistoryBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null
) {
    data class Result(
        @SerializedName("result") val result: SchedulerJobHistoryPage? = null
    )
}
