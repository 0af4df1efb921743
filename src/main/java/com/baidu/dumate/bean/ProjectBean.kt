package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 项目（`/projects` 列表项与 `/projects/{id}` 详情）。
 */
data class ProjectBean(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = ""
)
