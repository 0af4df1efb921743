/*
 * Models a session record read from or written as JSON through Gson, with each property bound to
 * its JSON key by SerializedName so Kotlin names can differ, as isSubagent does from is_subagent.
 * Nested types group the time stamps, change summary, share link and revert point, and nullable
 * types mark the fields that may hold no value.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * Only the last seven parameters have defaults, so Kotlin callers must pass every other argument;
 * permission is typed Any? so it keeps whatever JSON structure arrives.
 */
data class SessionCreateBean(
    @SerializedName("id") val id: String,
    @SerializedName("slug") val slug: String,
    @SerializedName("projectID") val projectID: String,
    @SerializedName("workspaceID") val workspaceID: String?,
    @SerializedName("directory") val directory: String,
    @SerializedName("parentID") val parentID: String?,
    @SerializedName("is_subagent") val isSubagent: Boolean,
    @SerializedName("title") val title: String,
    @SerializedName("version") val version: String,
    @SerializedName("time") val time: Time,
    @SerializedName("summary") val summary: Summary?,
    @SerializedName("share") val share: Share?,
    @SerializedName("permission") val permission: Any?,
    @SerializedName("revert") val revert: Revert?,
    @SerializedName("deviceType") val deviceType: String?,
    @SerializedName("deviceId") val deviceId: String? = null,
    @SerializedName("deviceName") val deviceName: String? = null,
    @SerializedName("isPinned") val isPinned: Boolean = false,
    @SerializedName("readStatus") val readStatus: String = "read",
    @SerializedName("autoModelLevel") val autoModelLevel: String? = null,
    @SerializedName("execEnv") val execEnv: String? = null,
    @SerializedName("source") val source: String? = null
) {

    /**
     * Only created and updated are non-null; compacting and archived may be null.
     */
    data class Time(
        @SerializedName("created") val created: Long,
        @SerializedName("updated") val updated: Long,
        @SerializedName("compacting") val compacting: Long?,
        @SerializedName("archived") val archived: Long?
    )

    /**
     * All three counts are nullable, so a summary may carry any subset of them.
     */
    data class Summary(
        @SerializedName("additions") val additions: Int?,
        @SerializedName("deletions") val deletions: Int?,
        @SerializedName("files") val files: Int?
    )

    data class Share(
        @SerializedName("url") val url: String?
    )

    /**
     * Every field is nullable, so a revert may name a message, a part, both or neither.
     */
    data class Revert(
        @SerializedName("messageID") val messageID: String?,
        @SerializedName("partID") val partID: String?,
        @SerializedName("snapshot") val snapshot: String?,
        @SerializedName("diff") val diff: String?
    )
}
