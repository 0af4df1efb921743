/*
 * Carries both a numeric code and a success flag; if either key is absent, its default (-1 or
 * false) leaves the response unsuccessful.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 启动策略接口响应：归因状态与新用户付费墙的套餐类型。
 */
data class LaunchStrategyBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null,
) {
    /**
     * Both fields stay null when the server omits them.
     */
    data class Result(
        @SerializedName("packageType") val packageType: String? = null,
        @SerializedName("attributionStatus") val attributionStatus: String? = null,
    )
}
