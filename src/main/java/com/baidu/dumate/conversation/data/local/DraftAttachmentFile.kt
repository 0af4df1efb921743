/*
 * Plain value record for a file attachment: URI, file name, file size, a pasted-text flag, and
 * nullable artifactId, bosUrl, objectKey and bosObjectId.
 */
package com.baidu.dumate.conversation.data.local

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class DraftAttachmentFile(
    val id: String,
    val uri: String,
    val fileName: String,
    val fileSize: Long,
    val artifactId: String? = null,
    val isPastedText: Boolean,
    val bosUrl: String?,
    val objectKey: String?,
    val bosObjectId: String?,
)
