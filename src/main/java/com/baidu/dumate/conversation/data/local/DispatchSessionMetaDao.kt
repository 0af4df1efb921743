/*
 * Room DAO for session metadata: one lookup by session ID, and an upsert that replaces the whole
 * row when that ID already exists.
 */
package com.baidu.dumate.conversation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DispatchSessionMetaDao {
    @Query("SELECT * FROM dispatch_session_meta WHERE session_id = :sessionId LIMIT 1")
    fun getBySessionId(sessionId: String): DispatchSessionMetaEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: DispatchSessionMetaEntity)
}
