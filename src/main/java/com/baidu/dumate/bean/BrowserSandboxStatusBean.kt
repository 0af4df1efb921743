/*
 * Gson reads a sandbox status reply; code defaults to -1 and result to null.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 浏览器沙箱状态接口响应：沙箱是否在运行，以及预览所需的 VNC 地址与令牌。
 */
data class BrowserSandboxStatusBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null,
) {
    /**
     * A missing active reads as false, meaning not running; missing strings stay null.
     */
    data class Result(
        @SerializedName("active") val active: Boolean = false,
        @SerializedName("vncUrl") val vncUrl: String? = null,
        @SerializedName("accessToken") val accessToken: String? = null,
        @SerializedName("sandboxId") val sandboxId: String? = null,
    )
}
