/*
 * There are two status levels: the outer Int code, and the inner Result with its own String code,
 * message and success flag.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * `/scheduler/job/create` 响应：外层 code 只表示请求送达，result 里的 success 才表示是否创建成功，
 * 成功时 result.result 是新任务。
 */
data class SchedulerJobCreateBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null
) {
    /**
     * success defaults to false, so an inner object without it reads as a failed create even when
     * the outer code is 0.
     */
    data class Result(
        @SerializedName("code") val code: String = "",
        @SerializedName("message") val message: String = "",
        @SerializedName("success") val success: Boolean = false,
        @SerializedName("result") val result: SchedulerJobBean? = null
    )
}
