/*
 * Immutable holder for one remote log request, with equality and hashing based on all seven
 * fields.
 */
package com.baidu.dumate.diagnostics

data class RemoteLogRequest(
    val requestId: String,
    val commandId: String,
    val sourceJson: String,
    val recentHours: Int,
    val dumpDirs: List<String>,
    val receivedAt: Long,
    val fingerprint: String,
)
