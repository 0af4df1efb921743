/*
 * Room row for one stored chat message, keyed by message ID, with an index on session and sort
 * order that serves the per-session ordered query.
 */
package com.baidu.dumate.conversation.data.local

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@StabilityInferred(parameters = 1)
@Entity(
    tableName = "dispatch_messages",
    indices = [Index(value = ["session_id", "sort_order"])],
)
/**
 * partsJson holds the message's parts as JSON text, or '[]' when they were too large. role is the
 * raw string of the domain Role. Nullable traceId, query and costToken are given defaults when
 * read back.
 */
data class DispatchMessageEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "session_id")
    val sessionId: String,
    @ColumnInfo(name = "role")
    val role: String,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "completed_at")
    val completedAt: Long?,
    @ColumnInfo(name = "error")
    val error: String?,
    @ColumnInfo(name = "finish")
    val finish: String?,
    @ColumnInfo(name = "parts_json")
    val partsJson: String,
    @ColumnInfo(name = "sort_order")
    val sortOrder: Int,
    @ColumnInfo(name = "trace_id")
    val traceId: String?,
    @ColumnInfo(name = "query")
    val query: String?,
    @ColumnInfo(name = "cost_token")
    val costToken: Long?,
)
