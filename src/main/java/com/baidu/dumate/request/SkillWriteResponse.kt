/*
 * Models the JSON reply of a skill write call and decides whether it succeeded. resolvedPayload
 * picks one Payload from data, result or the top-level fields, and isSuccess tests that payload's
 * success flag or its code through the private isZero extension.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName

/**
 * 技能写接口响应。
 *
 * 成功判定：取 data / result / 顶层 中首个承载 success 或 code 的 payload，
 * 其 `success=true` 或 `code=0` 即视为成功。
 */
data class SkillWriteResponse(
    @SerializedName("statusCode") val statusCode: Int? = null,
    @SerializedName("data") val data: Payload? = null,
    @SerializedName("result") val result: Payload? = null,
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("code") val code: Any? = null,
    @SerializedName("message") val message: Any? = null
) {

    /**
     * [data] / [result] / 顶层 三层里，首个带「业务语义字段 success 或 code」的 payload。
     */
    fun resolvedPayload(): Payload =
        data?.takeIf { it.success != null || it.code != null }
            ?: result?.takeIf { it.success != null || it.code != null }
            ?: Payload(success = success, code = code, message = message)

    /**
     * Either test is enough, so a payload with success false but code "0" still counts as success;
     * a payload with neither field set yields false.
     */
    fun isSuccess(): Boolean {
        return resolvedPayload().success == true || resolvedPayload().code.isZero()
    }

    data class Payload(
        @SerializedName("success") val success: Boolean? = null,
        @SerializedName("code") val code: Any? = null,
        @SerializedName("message") val message: Any? = null
    )

    companion object {
        // 数字 0 或去空白后为 "0" 的字符串视为成功码
        private fun Any?.isZero(): Boolean {
            // Gson reads a JSON number into an Any field as a Double, so 0.0 arrives here and
            // converts to 0; booleans, null and other types give false.
            return when (this) {
                is Number -> toInt() == 0
                is String -> trim() == "0"
                else -> false
            }
        }
    }
}
