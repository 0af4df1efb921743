package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * `/projects/sessions` 响应：按项目分组的会话
 */
data class ProjectSessionsBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: ProjectSessionsResult? = null
)
