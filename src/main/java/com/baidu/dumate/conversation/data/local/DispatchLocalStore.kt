/*
 * Keeps a session's chat messages, per-message like/dislike flags and session metadata in a local
 * Room database, converting between domain MessageInfo objects and row entities. initialize must
 * run first to fetch the three DAOs. Until then every read returns null or an empty map, and every
 * write is silently skipped. A save replaces a session's whole message set, and loads return the
 * messages in the order of the list that was saved.
 */
package com.baidu.dumate.conversation.data.local

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Role

@StabilityInferred(parameters = 0)
object DispatchLocalStore {
    /**
     * All three DAOs stay null until initialize runs, so the null checks in each method also act
     * as the not-initialized guard.
     */
    private var messageDao: DispatchMessageDao? = null
    private var sessionMetaDao: DispatchSessionMetaDao? = null
    private var messageFlagDao: FeedbackDao? = null

    /**
     * 初始化：获取 DAO 实例
     */
    fun initialize(context: Context) {
        val db = DispatchDatabase.getDatabase(context)
        messageDao = db.messageDao()
        // The session metadata DAO comes from the database's skillDao accessor.
        sessionMetaDao = db.skillDao()
        messageFlagDao = db.feedbackDao()
    }

    /**
     * 加载指定会话的消息列表
     *
     * @param sessionId 会话 ID
     * @return 消息列表，无数据时返回 null
     */
    fun loadMessages(sessionId: String): List<MessageInfo>? {
        val dao = messageDao ?: return null
        // The 1000000L limit makes the query return '[]' in place of parts_json for any row whose
        // stored parts exceed that many bytes, matching the cap toEntity applies on write.
        val entities = dao.getMessages(sessionId, 1000000L)
        // A missing DAO and a session with no rows both yield null, so callers cannot tell the two
        // apart.
        if (entities.isNullOrEmpty()) return null
        return entities.mapNotNull { entity -> entity.toMessageInfo() }
    }

    /**
     * 查询会话内各消息的反馈状态
     *
     * @return 消息 ID 到点赞状态的映射，无数据时返回空 Map
     */
    fun getMessageFlags(sessionId: String): Map<String, Boolean> {
        val dao = messageFlagDao ?: return emptyMap()
        val rows = dao.getFeedbackBySession(sessionId)
        // orEmpty covers a null result; if one message ID appears in two rows, associate keeps the
        // later row's value.
        return rows.orEmpty().associate { it.messageId to it.isLike }
    }

    /**
     * 保存消息到本地存储（覆盖已有数据）
     *
     * @param sessionId 会话 ID
     * @param messages 消息列表
     */
    fun saveMessages(sessionId: String, messages: List<MessageInfo>) {
        // 跳过本地临时消息（local_user_ 前缀）
        val validMessages = messages.filterNot { it.id.startsWith("local_user_") }

        // Returning before the DAO call means an empty or all-local list leaves the session's
        // existing rows in place rather than wiping them.
        if (validMessages.isEmpty()) return

        // The index after filtering becomes sort_order, so the third kept message gets 2, and
        // loadMessages returns them in this order.
        val entities = validMessages.mapIndexed { index, msg ->
            msg.toEntity(index)
        }

        // replaceMessages deletes the session's old rows and inserts these in one transaction.
        messageDao?.replaceMessages(sessionId, entities)
    }

    /**
     * 保存会话元数据（显示名、设备、工作区等）
     */
    fun saveSessionMeta(
        sessionId: String,
        deviceId: String?,
        deviceName: String?,
        directory: String?,
        globalWorkspacePath: String?,
        displayText: String,
    ) {
        // 仅当目录与全局工作区路径不同时，取目录最后一段作为工作区名
        val workspaceName = if (!directory.isNullOrEmpty() &&
            !globalWorkspacePath.isNullOrEmpty() &&
            directory != globalWorkspacePath
        ) {
            // For example, directory /home/a/proj with global path /home/a gives proj, while a
            // directory ending in '/' gives an empty name.
            directory.substringAfterLast('/')
        } else {
            null
        }
        // The REPLACE conflict strategy overwrites the whole row, so passing null for a field
        // clears any value stored earlier.
        sessionMetaDao?.upsert(
            DispatchSessionMetaEntity(
                sessionId = sessionId,
                deviceId = deviceId,
                deviceName = deviceName,
                workspaceName = workspaceName,
                directory = directory,
                globalWorkspacePath = globalWorkspacePath,
                displayText = displayText,
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    /**
     * 查询会话元数据
     *
     * @return 会话元数据，无记录时返回 null
     */
    fun getSessionMeta(sessionId: String): DispatchSessionMetaEntity? {
        val dao = sessionMetaDao ?: return null
        return dao.getBySessionId(sessionId)
    }

    /**
     * 保存消息的赞踩反馈状态
     */
    fun saveMessageFlag(sessionId: String, messageId: String, feedback: Boolean) {
        val dao = messageFlagDao ?: return
        dao.insert(
            DispatchFeedbackEntity(
                messageId = messageId,
                sessionId = sessionId,
                isLike = feedback,
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    /**
     * 删除消息的反馈记录
     */
    fun deleteMessageFlag(messageId: String) {
        messageFlagDao?.deleteFeedback(messageId)
    }

    // ========== 内部转换方法 ==========

    private fun DispatchMessageEntity.toMessageInfo(): MessageInfo {
        val role = Role.fromRaw(this.role)
        val error = MessageInfo.ErrorFactory.parse(this.error)
        val parts = PartJsonCodec.instance.parseParts(this.partsJson)
        // Null costToken, traceId and query become 0 and empty strings, so a missing value and an
        // empty one read back the same.
        return MessageInfo(
            id = this.id,
            sessionID = this.sessionId,
            role = role,
            createdAt = this.createdAt,
            completedAt = this.completedAt,
            error = error,
            costToken = this.costToken ?: 0L,
            traceId = this.traceId ?: "",
            query = this.query ?: "",
            parts = parts,
            finish = this.finish,
        )
    }

    private fun MessageInfo.toEntity(sortOrder: Int): DispatchMessageEntity {
        // If the JSON exceeds 1,000,000 UTF-8 bytes, '[]' is stored instead, so the message keeps
        // its other fields but loses its parts. The byte count decides, so multi-byte text reaches
        // the cap with fewer characters.
        val partsJson = PartJsonCodec.instance.partsToJson(this.parts)
        // 超大 parts 降级为空数组
        val safePartsJson = if (partsJson.toByteArray(Charsets.UTF_8).size > 1_000_000L) {
            "[]"
        } else {
            partsJson
        }
        // sortOrder comes from the caller's list position, not from the message itself.
        return DispatchMessageEntity(
            id = this.id,
            sessionId = this.sessionId,
            role = this.role.raw,
            createdAt = this.createdAt,
            completedAt = this.completedAt,
            error = this.error,
            finish = this.finish,
            partsJson = safePartsJson,
            sortOrder = sortOrder,
            traceId = this.traceId,
            query = this.query,
            costToken = this.costToken,
        )
    }
}
