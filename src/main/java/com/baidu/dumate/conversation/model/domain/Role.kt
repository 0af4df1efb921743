package com.baidu.dumate.conversation.model.domain

/**
 * 消息角色，用于在领域层区分用户 / 助手 / 系统来源。
 *
 * @property raw 原始字符串值
 */
enum class Role(val raw: String) {
    USER("user"),
    ASSISTANT("assistant"),
    SYSTEM("system"),
    UNKNOWN("");

    /**
     * The match is case-sensitive, so a null or unmatched string falls back to UNKNOWN.
     */
    companion object {
        /** 按原始字符串反查 Role，未命中返回 [UNKNOWN]。 */
        fun fromRaw(raw: String?): Role = values().firstOrNull { it.raw == raw } ?: UNKNOWN
    }
}
