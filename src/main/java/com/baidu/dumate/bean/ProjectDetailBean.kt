package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * `/projects/{id}` 响应：code 为 0 时 result 是该项目
 */
data class ProjectDetailBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: ProjectBean? = null
)
