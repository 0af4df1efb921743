/*
 * A missing result or hasIssued key leaves hasIssued false, so such a response reads as not yet
 * claimed today.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 今日登录积分状态（/points/loginBonusInfo）；result.hasIssued 为 true 时今日已领取
 */
data class LoginBonusInfoBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null
) {
    data class Result(
        @SerializedName("hasIssued") val hasIssued: Boolean = false
    )
}
