/*
 * Defines Gson-mapped message data: an info block with metadata and errors, plus parts left as
 * untyped key-value maps.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which lets Gson
 * keep these defaults when a JSON key is absent.
 */
data class MessageWrapper(
    @SerializedName("info")
    val info: MessageInfo? = null,
    @SerializedName("parts")
    val parts: List<Map<String, Any>>? = null,
) {
    /**
     * cost_token is the only snake_case key here; the others are camelCase.
     */
    data class MessageInfo(
        @SerializedName("id") val id: String = "",
        @SerializedName("sessionID") val sessionID: String = "",
        @SerializedName("role") val role: String = "",
        @SerializedName("requestID") val requestID: String = "",
        @SerializedName("time") val time: Time? = null,
        @SerializedName("error") val error: Error? = null,
        @SerializedName("cost_token") val costToken: Long = 0,
        @SerializedName("finish") val finish: String? = null,
        @SerializedName("mode") val mode: String? = null,
        @SerializedName("agent") val agent: String? = null,
    )

    /**
     * completed stays null when absent, while created falls back to 0.
     */
    data class Time(
        @SerializedName("created") val created: Long = 0,
        @SerializedName("completed") val completed: Long? = null,
    )

    data class Error(
        @SerializedName("name") val name: String? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("data") val data: ErrorData? = null,
    )

    /**
     * The three code fields read separate keys and are never merged here; responseBody holds
     * whatever JSON shape arrives.
     */
    data class ErrorData(
        @SerializedName("message") val message: String? = null,
        @SerializedName("error_code") val errorCodeSnake: String? = null,
        @SerializedName("errorCode") val errorCode: String? = null,
        @SerializedName("code") val code: String? = null,
        @SerializedName("responseBody") val responseBody: Any? = null,
    )
}
