/*
 * Gson reads a browser data setting reply into code, message and an optional result.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 浏览器数据保留设置接口响应。
 */
data class BrowserDataSettingBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null,
) {
    /**
     * A null persist means the value was absent.
     */
    data class Result(
        @SerializedName("persist") val persist: Boolean? = null,
    )
}
