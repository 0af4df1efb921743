/*
 * Holds one domain-level chat message and, in the ErrorFactory companion, turns error payloads
 * into display text. fromJson pulls a raw message or error code out of a JSON error, then maps it
 * through errorMessages by exact key. parse and the two is-checks instead search free text for any
 * key as a substring. The map is the only shared state and is never written, so the calls need no
 * set order.
 */
package com.baidu.dumate.conversation.model.domain

import org.json.JSONObject

/**
 * 领域层消息信息。
 */
data class MessageInfo(
    val id: String,
    val uiStableId: String = id,
    val sessionID: String,
    val role: Role,
    val createdAt: Long = 0,
    val completedAt: Long? = null,
    val error: String? = null,
    val costToken: Long = 0L,
    val traceId: String = "",
    /** 用户提问文本 */
    val query: String = "",
    val finish: String? = null,
    val mode: String? = null,
    val agent: String? = null,   // 用于标识消息来源 agent
    val parts: List<Part> = emptyList(),
) {
    /**
     * Alias that reads the same sessionID value.
     */
    val sessionId: String get() = sessionID

    /** 拼接文本 Part 的内容（跳过 synthetic），以换行分隔。 */
    fun joinTextParts(): String = parts
        .asSequence()
        .filterIsInstance<Part.TextPart>()
        .filter { !it.isSynthetic }
        .joinToString("\n") { it.text }

    /**
     * 错误码与错误文案解析。
     */
    companion object ErrorFactory {
        /**
         * Insertion order matters because lookups take the first match. Text containing
         * "points_exceeded_ent" also contains "points_exceeded", and the enterprise entry wins
         * only because it is listed first.
         */
        private val errorMessages = linkedMapOf(
            "points_exceeded_ent" to "个人资源点耗尽，请联系您的管理员",
            "no_user_seat" to "您的企业席位不可用，请联系您的管理员",
            "no_tenant_seat" to "您的企业席位不可用，请联系您的管理员",
            "no_tenant_credit" to "企业资源点耗尽，请联系您的管理员",
            "points_exceeded" to "积分已用完，当前任务已终止"
        )

        /**
         * Returns null when no message can be extracted. Otherwise it tries the raw value as a
         * key, then the code found in data, then falls back to the raw value. For example,
         * data.message "quota" with data.error_code "no_user_seat" yields the seat text.
         */
        fun fromJson(obj: JSONObject?): String? {
            val rawMessage = extractMessage(obj) ?: return null

            return translateErrorKey(rawMessage)
                ?: findErrorCodeSafe(obj?.optJSONObject("data"))?.let { translateErrorKey(it) }
                ?: rawMessage
        }

        /**
         * Null or blank gives null. Text containing any mapped key gives that key's message, and
         * any other text comes back unchanged.
         */
        fun parse(text: String?): String? {
            val value = text?.takeIf { it.isNotBlank() } ?: return null
            return findKnownMessage(value) ?: value
        }

        /**
         * Returns true for any mapped key, seat keys included, or for either of the two literal
         * phrases.
         */
        fun isPointsExceededError(text: String?): Boolean {
            val value = text?.takeIf { it.isNotBlank() } ?: return false
            return findKnownMessage(value) != null ||
                value.contains("积分用尽") ||
                value.contains("积分耗尽")
        }

        /**
         * True when the text contains one of the mapped error keys.
         */
        fun isKnownError(text: String?): Boolean = findKnownMessage(text) != null

        /**
         * Returns at the first non-blank hit, in this order: data.message, the code inside
         * data.responseBody, the code fields of data, then the top-level message.
         */
        private fun extractMessage(obj: JSONObject?): String? {
            obj ?: return null

            obj.optJSONObject("data")?.let { data ->
                optNonBlankString(data, "message")?.let { return it }

                when (val responseBody = data.opt("responseBody")) {
                    is JSONObject -> {
                        findErrorCode(responseBody)
                            ?.takeIf { it.isNotBlank() }
                            ?.let { return it }
                    }
                    is String -> {
                        if (responseBody.isNotBlank()) {
                            // A string body that is not valid JSON is dropped, so the lookup falls
                            // through to data's own code fields.
                            runCatching { JSONObject(responseBody) }
                                .getOrNull()
                                ?.let { bodyObj ->
                                    findErrorCode(bodyObj)
                                        ?.takeIf { it.isNotBlank() }
                                        ?.let { return it }
                                }
                        }
                    }
                }

                findErrorCodeSafe(data)?.takeIf { it.isNotBlank() }?.let { return it }
            }

            return optNonBlankString(obj, "message")
        }

        private fun findErrorCodeSafe(obj: JSONObject?): String? {
            obj ?: return null
            return findErrorCode(obj)
        }

        /**
         * Checks fields in this order: error_code, then errorCode, then code.
         */
        private fun findErrorCode(obj: JSONObject): String? {
            optNonBlankString(obj, "error_code")?.let { return it }
            optNonBlankString(obj, "errorCode")?.let { return it }
            optNonBlankString(obj, "code")?.let { return it }
            return null
        }

        /**
         * Whole-string match that ignores case, unlike findKnownMessage's substring search.
         */
        private fun translateErrorKey(key: String): String? =
            errorMessages.entries.firstOrNull { (errorKey, _) ->
                errorKey.equals(key, ignoreCase = true)
            }?.value

        private fun findKnownMessage(text: String?): String? {
            val value = text?.takeIf { it.isNotBlank() } ?: return null
            return errorMessages.entries.firstOrNull { (knownMessage, _) ->
                value.contains(knownMessage, ignoreCase = true)
            }?.value
        }

        private fun optNonBlankString(obj: JSONObject, key: String): String? {
            // Without this check, org.json's optString would turn a JSON null into the text
            // "null". Non-string values such as 500 still become "500".
            if (!obj.has(key) || obj.isNull(key)) return null
            return obj.optString(key).takeIf { it.isNotBlank() }
        }
    }
}
