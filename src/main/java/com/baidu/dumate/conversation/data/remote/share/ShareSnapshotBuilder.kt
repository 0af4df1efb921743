/*
 * Turns a selection of message groups from a session into a standalone transcript JSON and reports
 * the first selected user query. buildSnapshot indexes the raw session messages by their info id.
 * It then walks the groups in order, resolves each id, checks roles with checkRoles and copies the
 * messages into one array. A synthetic empty message from createSeparatorMessage goes between
 * back-to-back assistant groups. A missing or unknown id, or a role mismatch, aborts with a
 * SnapshotBuildException carrying a short reason code.
 */
package com.baidu.dumate.conversation.data.remote.share

import com.baidu.dumate.conversation.share.model.ShareMessageType
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import message2.ShareMessageGroup
import java.io.IOException

object ShareSnapshotBuilder {
    /**
     * firstQuery and firstUserMessageId come from the first message of the first USER group. Both
     * are null, and hasSelectedUser is false, when no USER group was selected.
     */
    data class Result(
        val snapshot: JsonObject,
        val firstQuery: String?,
        val hasSelectedUser: Boolean,
        val firstUserMessageId: String?,
    )

    fun buildSnapshot(
        sessionId: String,
        title: String,
        groups: List<ShareMessageGroup>,
        rawMessages: List<JsonObject>,
        createdAt: Long,
        readable: Boolean,
    ): Result {
        if (groups.isEmpty()) {
            throw SnapshotBuildException("empty_group", "share message groups are empty")
        }

        /**
         * If rawMessages holds duplicate ids, the later message replaces the earlier one.
         */
        val sessionMessagesById = LinkedHashMap<String, JsonObject>()
        for (message in rawMessages) {
            val messageId = getInfo(message)?.get("id")?.asString.orEmpty()
            if (messageId.isEmpty()) {
                throw SnapshotBuildException("raw_missing_id", "raw session message missing id")
            }
            sessionMessagesById.put(messageId, message)
        }

        var previousType: ShareMessageType? = null
        val selectedMessages = JsonArray()
        var firstUserMessage: JsonObject? = null

        for (group in groups) {
            // A group with no ids is rejected too, so groupMessages.first() below always has an
            // element.
            if (group.messageIds.isEmpty() || group.messageIds.any { it.isEmpty() }) {
                throw SnapshotBuildException("missing_id", "share message group contains empty id")
            }

            val groupMessages = ArrayList<JsonObject>()
            for (messageId in group.messageIds) {
                val message = sessionMessagesById[messageId]
                    ?: throw SnapshotBuildException(
                        "message_not_found",
                        "selected message not found: $messageId",
                    )
                groupMessages.add(message)
            }
            checkRoles(group, groupMessages)

            // Example: group types USER, ASSISTANT, ASSISTANT produce u, a1, a separator built
            // from the second assistant group's blockId, then a2. A USER group between the two
            // assistant groups resets previousType and suppresses the separator.
            if (group.type == ShareMessageType.ASSISTANT && previousType == ShareMessageType.ASSISTANT) {
                selectedMessages.add(createSeparatorMessage(sessionId, group.blockId, createdAt))
            }

            for (message in groupMessages) {
                // Deep copies keep later edits to the snapshot from changing the caller's raw
                // message trees.
                selectedMessages.add(message.deepCopy())
            }

            if (group.type == ShareMessageType.USER && firstUserMessage == null) {
                firstUserMessage = groupMessages.first()
            }
            previousType = group.type
        }

        val transcript = JsonObject().apply {
            addProperty("version", "3.0")
            addProperty("title", title)
            addProperty("createdAt", createdAt)
            addProperty("readable", readable)
            add("messages", selectedMessages)
        }

        return Result(
            snapshot = transcript,
            firstQuery = firstUserMessage?.let(::buildQueryText),
            hasSelectedUser = firstUserMessage != null,
            firstUserMessageId = firstUserMessage?.let { getInfo(it)?.get("id")?.asString },
        )
    }

    /**
     * Joins a message's text parts with newlines. Each part is cut at the first occurrence of the
     * marker literal and then trimmed. Non-object parts, non-text parts and parts left empty are
     * dropped. Example: a text part "hello " followed by the marker and more text, plus an image
     * part, gives "hello". A missing parts array, or no surviving text, gives null.
     */
    fun buildQueryText(message: JsonObject): String? {
        val parts = message.getAsJsonArray("parts") ?: JsonArray()
        val texts = ArrayList<String>()
        for (index in 0 until parts.size()) {
            val part = parts.get(index)
            val text = if (part.isJsonObject) {
                val item = part.asJsonObject
                if (item.get("type")?.asString == "text") {
                    item.get("text")?.asString
                        ?.substringBefore("用户附加文件")
                        ?.trim()
                        ?.takeIf(String::isNotEmpty)
                } else {
                    null
                }
            } else {
                null
            }
            if (text != null) {
                texts.add(text)
            }
        }
        return if (texts.isEmpty()) null else texts.joinToString("\n")
    }

    fun getInfo(message: JsonObject): JsonObject? {
        val info = message.get("info")
        // Returns null when info is absent or is not a JSON object, so callers chain with safe
        // calls.
        return if (info != null && info.isJsonObject) info.asJsonObject else null
    }

    fun createSeparatorMessage(
        sessionId: String,
        blockId: String,
        createdAt: Long,
    ): JsonObject {
        return JsonObject().apply {
            add(
                "info",
                JsonObject().apply {
                    // The id comes from the block id, so two separators share an id only if their
                    // groups share a blockId.
                    addProperty("id", "separator-$blockId")
                    addProperty("sessionID", sessionId)
                    // Role is user, so the separator breaks up the run of assistant messages. The
                    // remaining fields hold empty strings and zeros, and parts is empty.
                    addProperty("role", "user")
                    add("time", JsonObject().apply {
                        addProperty("created", createdAt)
                        addProperty("updated", createdAt)
                    })
                    addProperty("parentID", "")
                    addProperty("modelID", "")
                    addProperty("providerID", "")
                    addProperty("mode", "")
                    addProperty("agent", "")
                    add("path", JsonObject().apply {
                        addProperty("cwd", "")
                        addProperty("root", "")
                    })
                    addProperty("cost", 0)
                    add("tokens", JsonObject().apply {
                        addProperty("input", 0)
                        addProperty("output", 0)
                        addProperty("reasoning", 0)
                        add("cache", JsonObject().apply {
                            addProperty("read", 0)
                            addProperty("write", 0)
                        })
                    })
                },
            )
            add("parts", JsonArray())
        }
    }

    @Throws(SnapshotBuildException::class)
    fun checkRoles(group: ShareMessageGroup, messages: List<JsonObject>) {
        // Any group type other than USER expects the assistant role.
        val expectedRole = if (group.type == ShareMessageType.USER) "user" else "assistant"
        // A message with no info object or no role counts as a mismatch.
        val mismatch = messages.any { getInfo(it)?.get("role")?.asString != expectedRole }
        if (mismatch) {
            throw SnapshotBuildException(
                "role_mismatch",
                "selected message role does not match block type",
            )
        }
    }

    /**
     * reason is a short code such as role_mismatch; the exception message defaults to it when no
     * detail is given.
     */
    class SnapshotBuildException(
        val reason: String,
        detail: String = reason,
    ) : IOException(detail)
}
