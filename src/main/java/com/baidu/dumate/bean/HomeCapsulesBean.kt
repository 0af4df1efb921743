/*
 * Gson maps a JSON response into these nested, read-only data classes: an envelope with status
 * fields wraps a result holding a list of top-level capsules. Each top-level capsule may hold
 * second-level capsules, and both levels carry the same action, prompt, plugins and skills fields.
 * Plugins and skills are lists of display/name pairs.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson can use. A
 * JSON key missing from the response then keeps the default shown here, such as code -1 and
 * success false.
 */
data class HomeCapsulesBean(
    @SerializedName("logId")
    val logId: String = "",
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("result")
    val result: Result? = null,
) {

    /**
     * The JSON key is capitalised "Capsules", unlike the other keys, so the response must match
     * that exact case.
     */
    data class Result(
        @SerializedName("Capsules")
        val capsules: List<Capsule>? = null,
    )

    data class Capsule(
        @SerializedName("firstLevelCapsule")
        val firstLevelCapsule: String? = null,
        @SerializedName("icon_id")
        val iconId: Int = 0,
        @SerializedName("icon_path")
        val iconPath: String? = null,
        @SerializedName("action")
        val action: String? = null,
        @SerializedName("prompt")
        val prompt: String? = null,
        @SerializedName("plugins")
        val plugins: List<NamedRef>? = null,
        @SerializedName("skills")
        val skills: List<NamedRef>? = null,
        @SerializedName("secondLevelCapsules")
        val secondLevelCapsules: List<SecondLevelCapsule>? = null,
    )

    /**
     * Holds the same fields as Capsule minus the icon fields and any further nesting, so capsules
     * go two levels deep at most.
     */
    data class SecondLevelCapsule(
        @SerializedName("secondLevelCapsule")
        val secondLevelCapsule: String? = null,
        @SerializedName("action")
        val action: String? = null,
        @SerializedName("prompt")
        val prompt: String? = null,
        @SerializedName("plugins")
        val plugins: List<NamedRef>? = null,
        @SerializedName("skills")
        val skills: List<NamedRef>? = null,
    )

    data class NamedRef(
        @SerializedName("displayName")
        val displayName: String? = null,
        @SerializedName("name")
        val name: String? = null,
    )
}
