package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 定时任务执行日志 Bean
 */
data class SchedulerExecutionLogBean(
    @SerializedName("runId") val runId: String = "",
    @SerializedName("jobId") val jobId: String = "",
    @SerializedName("jobName") val jobName: String = "",
    @SerializedName("sessionId") val sessionId: String = "",
    @SerializedName("executedOn") val executedOn: String = "",
    @SerializedName("workspaceId") val workspaceId: String = "",
    @SerializedName("workspaceDir") val directory: String = "",
    @SerializedName("deviceId") val deviceId: String = "",
    @SerializedName("deviceName") val deviceName: String = "",
    @SerializedName("startedAt") val startedAt: Long = 0L,
    @SerializedName("finishedAt") val finishedAt: Long = 0L,
    @SerializedName("status") val status: String = "",
    @SerializedName("durationMs") val durationMs: Long = 0,
    @SerializedName("output") val output: String = "",
    @SerializedName("error") val error: String = "",
    @SerializedName("model") val model: String = "",
    @SerializedName("readStatus") val readStatus: String = "read"
)
