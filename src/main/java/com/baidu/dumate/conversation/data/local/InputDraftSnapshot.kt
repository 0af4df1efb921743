/*
 * Immutable snapshot of one input-box draft, bundling typed text with the chosen skills, image and
 * file attachments and quotes.
 */
package com.baidu.dumate.conversation.data.local

import com.baidu.dumate.conversation.send.InputQuote

/**
 * 输入框草稿快照：文本、技能、图片、文件与引用。
 */
data class InputDraftSnapshot(
    val text: String,
    val skills: List<DraftSkill>,
    val images: List<DraftAttachmentImage>,
    val files: List<DraftAttachmentFile>,
    val quotes: List<InputQuote>
) {
    /**
     * True only when all five parts are empty, so text made only of whitespace still counts as a
     * draft.
     */
    fun isEmpty(): Boolean =
        text.isEmpty() && skills.isEmpty() && images.isEmpty() && files.isEmpty() && quotes.isEmpty()

    companion object {
        val EMPTY: InputDraftSnapshot = InputDraftSnapshot(
            text = "",
            skills = emptyList(),
            images = emptyList(),
            files = emptyList(),
            quotes = emptyList()
        )
    }
}
