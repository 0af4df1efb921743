/*
 * Turns an execution log bean into a session record: fromLog filters out unusable logs and copies
 * every field, trimming only the session id.
 */
package com.baidu.dumate.module.schedule

import com.baidu.dumate.bean.SchedulerExecutionLogBean

/**
 * 由执行日志生成的执行记录。
 */
data class ScheduleExecutionSessionItem(
    val runId: String,
    val jobId: String,
    val sessionId: String,
    val executedOn: String,
    val workspaceId: String,
    val directory: String,
    val deviceId: String,
    val deviceName: String,
    val startedAt: Long,
    val status: String,
    val error: String,
    val readStatus: String,
) {
    companion object {
        /** 无会话且未被跳过的日志返回 null。 */
        fun fromLog(log: SchedulerExecutionLogBean): ScheduleExecutionSessionItem? {
            // Trimming makes a whitespace-only id count as empty, e.g. "  " becomes "".
            val sessionId = log.sessionId.trim()
            // Ignores case and surrounding spaces, so " Skipped " counts as skipped.
            val isSkipped = log.status.trim().equals("skipped", ignoreCase = true)
            // Skipped runs are kept even without a session; any other status with an empty id
            // yields null.
            if (sessionId.isEmpty() && !isSkipped) return null
            // The status is stored untrimmed; only sessionId is stored trimmed.
            return ScheduleExecutionSessionItem(
                runId = log.runId,
                jobId = log.jobId,
                sessionId = sessionId,
                executedOn = log.executedOn,
                workspaceId = log.workspaceId,
                directory = log.directory,
                deviceId = log.deviceId,
                deviceName = log.deviceName,
                startedAt = log.startedAt,
                status = log.status,
                error = log.error,
                readStatus = log.readStatus,
            )
        }
    }
}
