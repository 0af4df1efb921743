/*
 * Room data access for the input_draft table, keyed by session id. insert replaces any row with
 * the same key, get returns at most one row, and the two deletes remove rows by session id or by
 * an updated_at cutoff.
 */
package com.baidu.dumate.conversation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Dao：按 session_id 主键单行 upsert，所有方法均为同步调用
 */
@Dao
interface InputDraftDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: InputDraftEntity)

    @Query("SELECT * FROM input_draft WHERE session_id = :sessionId LIMIT 1")
    fun get(sessionId: String): InputDraftEntity?


    @Query("DELETE FROM input_draft WHERE session_id = :sessionId")
    fun deleteBySessionId(sessionId: String)

    /** 启动清理：删除 threshold 之前未更新的草稿 */
    @Query("DELETE FROM input_draft WHERE updated_at < :threshold")
    fun deleteOlderThan(threshold: Long)
}
