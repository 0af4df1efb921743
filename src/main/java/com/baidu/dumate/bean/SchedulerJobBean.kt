/*
 * Holds one scheduler job record as read from or written to JSON with Gson, each property bound to
 * a JSON key by its SerializedName annotation. The flat fields carry identifiers, scheduling
 * settings and timestamps, while executor, state and retry nest separate bean types that stay null
 * when absent.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and Gson can use
 * it, leaving missing keys at their defaults: empty strings, zero numbers, false. The sessionId
 * field reads either sessionId or sessionID, but Gson always writes sessionId.
 */
data class SchedulerJobBean(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("sessionId", alternate = ["sessionID"]) val sessionId: String = "",
    @SerializedName("workspaceId") val workspaceId: String = "",
    @SerializedName("workdir") val workdir: String = "",
    @SerializedName("schedulerMode") val schedulerMode: String = "",
    @SerializedName("execEnv") val execEnv: String? = null,
    @SerializedName("bindDeviceId") val bindDeviceId: String = "",
    @SerializedName("deviceName") val deviceName: String = "",
    @SerializedName("taskType") val taskType: String = "",
    @SerializedName("createdVia") val createdVia: String = "",
    @SerializedName("source") val source: String = "",
    @SerializedName("syncStatus") val syncStatus: String = "",
    @SerializedName("runStartTimeMs") val runStartTimeMs: Long = 0L,
    @SerializedName("agent") val agent: String = "",
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("cronExpr") val cronExpr: String = "",
    @SerializedName("timezone") val timezone: String = "",
    @SerializedName("concurrency") val concurrency: String = "",
    @SerializedName("executor") val executor: SchedulerExecutorBean? = null,
    @SerializedName("state") val state: SchedulerJobStateBean? = null,
    @SerializedName("createdAt") val createdAt: Long = 0L,
    @SerializedName("updatedAt") val updatedAt: Long = 0L,
    @SerializedName("template") val template: Int = 0,
    @SerializedName("isPinned") val isPinned: Int = 0,
    @SerializedName("accountId") val accountId: String = "",
    @SerializedName("dtoken") val dtoken: String = "",
    @SerializedName("timeoutSecs") val timeoutSecs: Long = 0L,
    @SerializedName("version") val version: Int = 0,
    @SerializedName("syncVersion") val syncVersion: Int = 0,
    @SerializedName("retry") val retry: SchedulerJobRetryBean? = null
)
