package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 按项目分组的会话结果。
 */
data class ProjectSessionsResult(
    @SerializedName("projects")
    val projects: List<ProjectSessionsGroup>? = null
)
