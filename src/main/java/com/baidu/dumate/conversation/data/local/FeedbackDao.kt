/*
 * Room access to feedback rows keyed by message id, which are read back in bulk for one session.
 */
package com.baidu.dumate.conversation.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FeedbackDao {
    /**
     * REPLACE keeps one row per message_id, so newer feedback overwrites the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: DispatchFeedbackEntity)

    @Query("SELECT * FROM dispatch_feedback WHERE session_id = :sessionId")
    fun getFeedbackBySession(sessionId: String): List<DispatchFeedbackEntity>

    @Query("DELETE FROM dispatch_feedback WHERE message_id = :messageId")
    fun deleteFeedback(messageId: String)
}
