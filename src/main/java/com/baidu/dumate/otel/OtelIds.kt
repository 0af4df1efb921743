/*
 * Carries the four ids of one call that are later written as HTTP headers. mergeWith combines two
 * sets field by field, with non-null values from the other set winning. sanitized replaces every
 * value that fails validation with null.
 */
package com.baidu.dumate.otel

/**
 * 本次调用相关的id字段
 * 这些字段最终会被写入到http的header部分
 */
data class OtelIds(
    val requestId: String? = null,
    val sessionId: String? = null,
    val uid : String? = null, // 账号id
    val deviceId : String? = null
) {
    /**
     * 用后来者的值覆盖当前值, 后来者的null则通过`?: `保留自己原来的
     */
    fun mergeWith(other: OtelIds): OtelIds = OtelIds(
        requestId = other.requestId ?: requestId,
        sessionId = other.sessionId ?: sessionId,
        uid = other.uid ?: uid,
        deviceId = other.deviceId ?: deviceId,
    )

    /**
     * 每个字段做基本的校验
     */
    fun sanitized() : OtelIds = OtelIds(
        requestId = validateId(requestId),
        sessionId = validateId(sessionId),
        uid = validateId(uid),
        deviceId = validateId(deviceId),
    )

    companion object {
        /**
         * 一个字段的基本校验, 不合法则返回null
         */
        private fun validateId(raw: String?): String? {
            // Order matters here. Trimming runs first, so a blank value becomes empty and is
            // dropped, and the 200-character limit applies to the trimmed length.
            return raw
                ?.trim() // 去除前后空字符
                ?.takeIf { it.isNotEmpty() }  // 空字符串则丢弃
                ?.takeIf { it.length <= 200 } // 超过200字符则丢弃
                ?.takeIf { '\n' !in it && '\r' !in it } // 包含换行符则丢弃
        }

    }


    /**
     * The text starts with LibOTelIds instead of the class name, replacing the data class default.
     */
    override fun toString(): String = "LibOTelIds(" +
            "requestId=$requestId, " +
            "sessionId=$sessionId, " +
            "uid=$uid, " +
            "deviceId=$deviceId)"
}
