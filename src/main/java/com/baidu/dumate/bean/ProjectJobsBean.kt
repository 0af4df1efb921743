package com.baidu.dumate.bean

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * `/projects/jobs` 响应：result 可能是 [ProjectJobsGroup] 数组，也可能是带 projects 数组的对象，
 * 由调用方按形状解析。
 */
data class ProjectJobsBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: JsonElement? = null
)
