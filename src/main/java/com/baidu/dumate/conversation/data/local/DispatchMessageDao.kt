/*
 * Room DAO for dispatch_messages. It reads one session's rows in sort_order and swaps a session's
 * whole message set inside a single transaction, so readers never see it half deleted.
 */
package com.baidu.dumate.conversation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface DispatchMessageDao {
    /**
     * The CASE compares the blob byte length of parts_json against the limit and returns '[]' for
     * oversized rows, so huge JSON is never loaded.
     */
    @Query(
        "SELECT id, session_id, role, created_at, completed_at, error, finish, " +
                "CASE WHEN length(CAST(parts_json AS BLOB)) > :maxPartsBytes THEN '[]' ELSE parts_json END AS parts_json, " +
                "sort_order, trace_id, `query`, cost_token " +
                "FROM dispatch_messages WHERE session_id = :sessionId ORDER BY sort_order ASC",
    )
    fun getMessages(sessionId: String, maxPartsBytes: Long): List<DispatchMessageEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messages: List<DispatchMessageEntity>)

    @Query("DELETE FROM dispatch_messages WHERE session_id = :sessionId")
    fun deleteBySessionId(sessionId: String)

    @Transaction
    fun replaceMessages(sessionId: String, messages: List<DispatchMessageEntity>) {
        deleteBySessionId(sessionId)
        // REPLACE overwrites any row with the same id, even one stored under another session.
        insertAll(messages)
    }
}
