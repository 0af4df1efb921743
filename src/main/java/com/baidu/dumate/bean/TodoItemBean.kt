package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 会话 Todo 项，status 为 pending、in_progress 或 completed
 */
data class TodoItemBean(
    @SerializedName("id") val id: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("subject") val subject: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("priority") val priority: String? = null
)
