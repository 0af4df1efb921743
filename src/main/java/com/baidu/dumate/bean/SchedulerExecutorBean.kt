package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 定时任务执行器 Bean
 */
data class SchedulerExecutorBean(
    @SerializedName("message") val message: String = "",
    @SerializedName("model") val model: String? = null
)
