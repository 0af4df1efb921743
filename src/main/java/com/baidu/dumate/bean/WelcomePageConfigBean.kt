/*
 * Gson mapping for a JSON response: an envelope of logId, code, message and success wraps an
 * optional Config result. The Config nests logo images for a primary and a hover state, plus extra
 * skills and a query list. Gson fills these immutable data classes, and callers read the nullable
 * nested fields.
 */
package com.baidu.dumate.bean

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin generates a no-arg constructor; Gson then
 * keeps these defaults, such as code -1, for keys absent from the JSON.
 */
data class WelcomePageConfigBean(
    @SerializedName("logId")
    val logId: String = "",
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("result")
    val result: Config? = null
) {
    /**
     * startTime and expirationTime are kept as raw JsonElement, so a number or a string both
     * parse, and the reading code decides how to interpret them.
     */
    data class Config(
        @SerializedName("query")
        val query: String? = null,
        @SerializedName("prompt")
        val prompt: String? = null,
        @SerializedName("logo")
        val logo: Logo? = null,
        @SerializedName("startTime")
        val startTime: JsonElement? = null,
        @SerializedName("expirationTime")
        val expirationTime: JsonElement? = null,
        @SerializedName("ext")
        val ext: Ext? = null
    )

    data class Logo(
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("width")
        val width: Int = 0,
        @SerializedName("height")
        val height: Int = 0,
        @SerializedName("primary")
        val primary: Primary? = null,
        @SerializedName("hover")
        val hover: Hover? = null
    )

    /**
     * queryList is the only field read from a snake_case key, query_list.
     */
    data class Ext(
        @SerializedName("skill")
        val skill: List<Skill>? = null,
        @SerializedName("query_list")
        val queryList: List<String>? = null
    )

    /**
     * duration and hold are doubles defaulting to 0.0, while repeat stays null when the key is
     * missing.
     */
    data class Primary(
        @SerializedName("image")
        val image: String? = null,
        @SerializedName("lastFrame")
        val lastFrame: String? = null,
        @SerializedName("duration")
        val duration: Double = 0.0,
        @SerializedName("hold")
        val hold: Double = 0.0,
        @SerializedName("repeat")
        val repeat: Int? = null
    )

    /**
     * top, left and size default to 0 when absent, like width and height in Logo.
     */
    data class Hover(
        @SerializedName("image")
        val image: String? = null,
        @SerializedName("lastFrame")
        val lastFrame: String? = null,
        @SerializedName("duration")
        val duration: Double = 0.0,
        @SerializedName("top")
        val top: Int = 0,
        @SerializedName("left")
        val left: Int = 0,
        @SerializedName("size")
        val size: Int = 0
    )

    data class Skill(
        @SerializedName("displayName")
        val displayName: String? = null,
        @SerializedName("name")
        val name: String? = null
    )
}
