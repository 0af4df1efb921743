package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 登录奖励领取结果（/points/loginBonus），result 为 true 时领取成功
 */
data class LoginBonusBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Boolean? = null
)
