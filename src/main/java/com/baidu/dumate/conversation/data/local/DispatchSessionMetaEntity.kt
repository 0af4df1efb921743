/*
 * Room row holding one session's display metadata, keyed by session ID.
 */
package com.baidu.dumate.conversation.data.local

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * saveSessionMeta derives workspaceName from directory; it is null when either path is missing or
 * the two paths are equal. updatedAt holds wall-clock milliseconds from the last save.
 */
@StabilityInferred(parameters = 1)
@Entity(tableName = "dispatch_session_meta")
data class DispatchSessionMetaEntity(
    @PrimaryKey
    @ColumnInfo(name = "session_id")
    val sessionId: String,
    @ColumnInfo(name = "device_id")
    val deviceId: String?,
    @ColumnInfo(name = "device_name")
    val deviceName: String?,
    @ColumnInfo(name = "workspace_name")
    val workspaceName: String?,
    @ColumnInfo(name = "directory")
    val directory: String?,
    @ColumnInfo(name = "global_workspace_path")
    val globalWorkspacePath: String?,
    @ColumnInfo(name = "display_text")
    val displayText: String,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
)
