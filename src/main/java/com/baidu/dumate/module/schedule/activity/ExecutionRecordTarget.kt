package com.baidu.dumate.module.schedule.activity

/**
 * 执行记录目标。
 */
data class ExecutionRecordTarget(
    val sessionId: String,
    val jobId: String,
    val executedOn: String,
    val deviceId: String,
    val deviceName: String,
    val directory: String,
)
