package com.baidu.dumate.conversation.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// ========== 用户反馈实体 ==========

@Entity(tableName = "dispatch_feedback", indices = [Index("session_id")])
data class DispatchFeedbackEntity(
    @PrimaryKey @ColumnInfo(name = "message_id") val messageId: String,
    @ColumnInfo(name = "session_id") val sessionId: String,
    @ColumnInfo(name = "is_like") val isLike: Boolean,
    @ColumnInfo(name = "updated_at") val updatedAt: Long
)
