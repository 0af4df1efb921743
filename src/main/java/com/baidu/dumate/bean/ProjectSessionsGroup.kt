package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 项目会话组。
 */
data class ProjectSessionsGroup(
    @SerializedName("projectID")  val projectID: String = "",
    @SerializedName("sessions")   val sessions: List<SessionCreateBean>? = null,
    @SerializedName("total")      val total: Int = 0
)
