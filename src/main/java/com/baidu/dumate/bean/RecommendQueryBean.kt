package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * Response of the recommended-query list. Every parameter has a default, so Gson keeps these
 * values for keys missing from the JSON; an absent code reads as a failure.
 */
data class RecommendQueryBean(
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("result")
    val result: List<Item>? = null,
) {

    data class Item(
        @SerializedName("id")
        val id: Long = 0,
        @SerializedName("tag")
        val tag: String = "",
        @SerializedName("query")
        val query: String = "",
        @SerializedName("display")
        val display: String = "",
        @SerializedName("execScope")
        val execScope: String = "",
        @SerializedName("attributionStatus")
        val attributionStatus: String? = null,
        @SerializedName("attachment")
        val attachment: Attachment? = null,
        @SerializedName("skills")
        val skills: List<NamedRef>? = null,
        @SerializedName("plugins")
        val plugins: List<NamedRef>? = null,
    )

    /** A file already stored remotely; cfsPath wins over bosPath when opening it. */
    data class Attachment(
        @SerializedName("fileName")
        val fileName: String = "",
        @SerializedName("fileSize")
        val fileSize: String = "",
        @SerializedName("cfsPath")
        val cfsPath: String = "",
        @SerializedName("bosPath")
        val bosPath: String = "",
    )

    /** Shared by skills and plugins. */
    data class NamedRef(
        @SerializedName("name")
        val name: String = "",
        @SerializedName("displayName")
        val displayName: String = "",
    )
}
