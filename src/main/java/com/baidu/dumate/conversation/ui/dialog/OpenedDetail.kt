package com.baidu.dumate.conversation.ui.dialog

/**
 * The step opened in the execution-detail sheet: a reasoning step's text, or a tool part. [key]
 * tells the sheet whether an update belongs to the detail already shown.
 */
sealed class OpenedDetail {
    abstract val key: String

    data class WithText(val name: String, val title: String, val text: String) : OpenedDetail() {
        override val key: String get() = name
    }

    data class Part(val part: com.baidu.dumate.conversation.model.domain.Part.ToolPart) : OpenedDetail() {
        override val key: String get() = part.id
    }
}
