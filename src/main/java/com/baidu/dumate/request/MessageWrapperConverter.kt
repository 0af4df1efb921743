/*
 * Converts a MessageWrapper into a domain MessageInfo. It re-serializes the raw parts and the
 * error through Gson into JSONObject form, so the shared part parser and MessageInfo.fromJson can
 * read them.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.MessageWrapper
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Role
import com.google.gson.Gson
import org.json.JSONObject
import app.conversation.parser.PartParser

/**
 * 将 MessageWrapper 转换为 MessageInfo。
 */
internal fun MessageWrapper.toMessageInfo(): MessageInfo? = buildMessageInfo()

/**
 * 无 info 或 id 为空时返回 null；无法解析的 part 被跳过。
 */
internal fun MessageWrapper.buildMessageInfo(): MessageInfo? {
    info ?: return null
    if (info.id.isEmpty()) return null

    val parsedParts = parts?.mapNotNull { rawPart ->
        try {
            // Each raw part is round-tripped through Gson JSON so the parser receives a
            // JSONObject, and a new Gson instance is created for every part.
            PartParser.instance.parsePart(JSONObject(Gson().toJson(rawPart)))
        } catch (e: Exception) {
            null
        }
    } ?: emptyList()

    return MessageInfo(
        id = info.id,
        sessionID = info.sessionID,
        role = Role.fromRaw(info.role),
        createdAt = info.time?.created ?: 0L,
        completedAt = info.time?.completed?.takeIf { it > 0L },
        error = info.error?.let { error ->
            MessageInfo.fromJson(JSONObject(Gson().toJson(error)))
        },
        costToken = info.costToken,
        traceId = info.requestID,
        finish = info.finish,
        mode = info.mode,
        agent = info.agent,
        parts = parsedParts
    )
}
