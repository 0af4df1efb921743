/*
 * Holds one reply block's reasoning, tool and step parts, text, HTML, media, exports, cards and
 * clarifications, and offers predicates for deciding whether it has anything to render. isNotBlank
 * builds on hasOnlyCompletedSteps, hasMedia and hasCardPart. hasContent only checks text and HTML
 * for null, so an empty mainText counts there but not in isNotBlank.
 */
package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.conversation.model.domain.Part

data class ReplyBlock(
    val id: String,
    val title: String,
    val reasoningParts: List<Part.ReasoningPart>,
    val toolParts: List<Part>,
    val stepParts: List<Part>,
    val isStepsCompleted: Boolean,
    val mainText: String?,
    val htmlContent: String?,
    val isHtmlCompleted: Boolean = true,
    val htmlName: String? = null,
    val fileExports: List<Part.FileItem>,
    val appCards: List<Part.McpAppPart> = emptyList(),
    val segment: Segment = Segment.RESULT,
    val mode: StepGroupMode? = null,
    val sandboxStatuses: List<Part.SandboxStatusPart> = emptyList(),
    val clarifications: List<ClarificationEntry> = emptyList(),
    val isTextCompleted: Boolean = false,
    val images: List<Part.ImageItem> = emptyList(),
    val videos: List<Part.VideoItem> = emptyList(),
    val statusLabel: String? = null,
    val cardPart: Part.CardPart? = null,
    val photoSolve: PhotoSolveGroup? = null,
) {
    /** true 表示该 block 带有卡片 part */
    fun hasCardPart(): Boolean = cardPart != null

    /**
     * True when at least one image or video exists; both isNotBlank and hasContent rely on it.
     */
    fun hasMedia(): Boolean = images.isNotEmpty() || videos.isNotEmpty()

    /**
     * 判断 block 是否有有效内容：过程步骤、媒体、卡片、拍照解题、正文、HTML、
     * 文件导出、应用卡片或澄清项中任一存在即为 true。
     */
    fun isNotBlank(): Boolean = !(!hasOnlyCompletedSteps() &&
        !hasMedia() && !hasCardPart() &&
        photoSolve == null &&
        (mainText.isNullOrEmpty()) &&
        (htmlContent.isNullOrEmpty()) &&
        fileExports.isEmpty() &&
        appCards.isEmpty() &&
        clarifications.isEmpty())

    /** 有推理或工具 part，或步骤中含状态 part 时为 true */
    fun hasOnlyCompletedSteps(): Boolean {
        // Any reasoning part makes this true; isStepsCompleted and the other completion flags are
        // never consulted.
        if (reasoningParts.isNotEmpty()) return true
        if (toolParts.isNotEmpty()) return true
        // Non-status step parts alone yield false.
        return stepParts.any { it is Part.StatusPart }
    }

    /** 有图片且所有图片均已 ready 时为 true */
    fun allImagesReady(): Boolean {
        // Needed because all() on an empty list returns true, so zero images would otherwise count
        // as ready.
        if (images.isEmpty()) return false
        return images.all { it.hasDisplayUrl }
    }

    /** 是否有任何渲染内容（正文/HTML/媒体/卡片/拍照解题） */
    fun hasContent(): Boolean = mainText != null ||
        htmlContent != null ||
        hasMedia() ||
        hasCardPart() ||
        photoSolve != null
}
