/*
 * Gson model of the IP location lookup; a body without code keeps the default -1, which never
 * equals 0.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * IP 粗定位接口响应。
 */
data class IpLocationBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null,
) {
    data class Result(
        @SerializedName("address") val address: String? = null,
    )
}
