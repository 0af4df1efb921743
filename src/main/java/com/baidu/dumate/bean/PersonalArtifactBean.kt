/*
 * Holds one artifact record read through Gson, with each property bound to the JSON key named in
 * its SerializedName annotation. Text, size and time fields stay null when absent, and the flags
 * default to false. Its one method tests whether the record belongs to a given preview page.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

data class PersonalArtifactBean(
    @SerializedName("artifactID")
    val artifactId: String? = null,
    @SerializedName("sessionID")
    val sessionId: String? = null,
    @SerializedName("sessionTitle")
    val sessionTitle: String? = null,
    @SerializedName("sessionTimeUpdated")
    val sessionTimeUpdated: Long? = null,
    @SerializedName("sessionDeleted")
    val sessionDeleted: Boolean = false,
    @SerializedName("isPinned")
    val isPinned: Boolean = false,
    @SerializedName("filename")
    val filename: String? = null,
    @SerializedName("fileExtension")
    val fileExtension: String? = null,
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("relativePath")
    val relativePath: String? = null,
    @SerializedName("mimeType")
    val mimeType: String? = null,
    @SerializedName("fileType")
    val fileType: String? = null,
    @SerializedName("size")
    val size: Long? = null,
    @SerializedName("isFavorite")
    val isFavorite: Boolean = false,
    @SerializedName("localOnly")
    val localOnly: Boolean = false,
    @SerializedName("uploadStatus")
    val uploadStatus: String? = null,
    @SerializedName("previewStatus")
    val previewStatus: String? = null,
    @SerializedName("previewMode")
    val previewMode: String? = null,
    @SerializedName("previewUrl")
    val previewUrl: String? = null,
    @SerializedName("downloadUrl")
    val downloadUrl: String? = null,
    @SerializedName("pdfUrl")
    val pdfUrl: String? = null,
    @SerializedName("source")
    val source: String? = null,
    @SerializedName("createdDeviceID")
    val createdDeviceID: String? = null,
    @SerializedName("editUrl")
    val editUrl: String? = null,
    @SerializedName("timeUpdated")
    val timeUpdated: Long? = null,
) {
    /** 判断当前文件是否属于指定会话，且路径或相对路径与预览页面路径一致。 */
    fun matchesPreviewPage(pageSessionId: String, pagePath: String): Boolean {
        // The session test comes first and must match exactly; a null sessionId never equals the
        // non-null pageSessionId, so such records always fail.
        if (sessionId != pageSessionId) {
            return false
        }
        val p = pagePath
        // Either path matching is enough: with path "/a/b.pdf", relativePath "b.pdf" and pagePath
        // "b.pdf", the second comparison gives true. A null path or relativePath never matches.
        return path == p || relativePath == p
    }
}
