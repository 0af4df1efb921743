/*
 * Projects sit two levels down, at result.data; a missing result or data key gives null rather
 * than an empty list.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * `/projects?page=&pageSize=` 响应：项目在 result.data 里
 */
data class ProjectListBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null
) {
    data class Result(
        @SerializedName("data") val data: List<ProjectBean>? = null
    )
}
