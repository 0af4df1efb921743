package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 调度任务状态
 */
data class SchedulerJobStateBean(

    /**
     * 下次执行时间（毫秒时间戳）
     */
    @SerializedName("nextRunAtMs")
    val nextRunAtMs: Long = 0,

    /**
     * 上次执行时间（毫秒时间戳）
     */
    @SerializedName("lastRunAtMs")
    val lastRunAtMs: Long = 0,

    /**
     * 上次执行状态
     */
    @SerializedName("lastStatus")
    val lastStatus: String = "",

    /**
     * 阅读状态，默认 read
     */
    @SerializedName("readStatus")
    val readStatus: String = "read",

    /**
     * 连续错误次数
     */
    @SerializedName("consecutiveErrors")
    val consecutiveErrors: Int = 0,

    /**
     * 重试等待时间（毫秒）
     */
    @SerializedName("retryAfterMs")
    val retryAfterMs: Long = 0,

    /**
     * 计划执行时间（毫秒时间戳）
     */
    @SerializedName("scheduledRunAtMs")
    val scheduledRunAtMs: Long = 0
)
