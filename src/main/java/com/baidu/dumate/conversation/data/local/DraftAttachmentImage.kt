/*
 * Plain value record for an image or video attachment, told apart by isVideo, with nullable
 * bosUrl, objectKey and bosObjectId.
 */
package com.baidu.dumate.conversation.data.local

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class DraftAttachmentImage(
    val id: String,
    val uri: String,
    val isVideo: Boolean,
    val fileName: String,
    val bosUrl: String?,
    val objectKey: String?,
    val bosObjectId: String?,
)
