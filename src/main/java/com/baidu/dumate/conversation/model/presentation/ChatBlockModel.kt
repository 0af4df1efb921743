package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.conversation.model.domain.Part

/**
 * One block of an assistant message: its steps, markdown, HTML, media, files and card, each
 * rendered into one slot of the message's view holder.
 */
data class ChatBlockModel(
    val id: String,
    val parts: List<Part> = emptyList(),
    val steps: List<Part> = emptyList(),
    val stepResults: List<Part> = emptyList(),
    val statusText: String? = null,
    val markdown: String? = null,
    val html: String? = null,
    val images: List<Part.ImageItem> = emptyList(),
    val videos: List<Part.VideoItem> = emptyList(),
    val files: List<Part.FileItem> = emptyList(),
    val card: Part.CardPart? = null,
    val clarifications: List<ClarificationEntry> = emptyList(),
    val sandboxStatuses: List<Part.SandboxStatusPart> = emptyList(),
    val hasMobileSteps: Boolean = false,
    /** The block's parts are all final. */
    val isFinished: Boolean = false,
    /** The block's markdown is complete. */
    val isCompleted: Boolean = false,
) {
    val hasMedia: Boolean get() = images.isNotEmpty() || videos.isNotEmpty()
}
