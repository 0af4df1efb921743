/*
 * active is an Int, not a Boolean; a missing result or key leaves it 0, which reads as the program
 * being off.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 用户体验改进计划开关（/user/config/improvement），active 为 1 时开启
 */
data class UserImprovementBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null
) {
    data class Result(
        @SerializedName("active") val active: Int = 0
    )
}
