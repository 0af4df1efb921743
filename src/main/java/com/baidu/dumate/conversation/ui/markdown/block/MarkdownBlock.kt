package com.baidu.dumate.conversation.ui.markdown.block

/**
 * Every block keeps its raw markdown in source. Each subtype adds only the fields that its own
 * kind of block needs for layout.
 */
internal sealed interface MarkdownBlock {
    val id: String
    val revision: Long
    val source: String
    val state: MarkdownBlockState

    data class Code(
        override val id: String,
        override val revision: Long,
        override val state: MarkdownBlockState,
        override val source: String,
        val language: String,
    ) : MarkdownBlock

    data class Formula(
        override val id: String,
        override val revision: Long,
        override val state: MarkdownBlockState,
        override val source: String,
    ) : MarkdownBlock

    data class Table(
        override val id: String,
        override val revision: Long,
        override val state: MarkdownBlockState,
        override val source: String,
        val completeRowCount: Int,
        val isComplete: Boolean,
    ) : MarkdownBlock

    data class Text(
        override val id: String,
        override val revision: Long,
        override val state: MarkdownBlockState,
        override val source: String,
        val endsWithList: Boolean,
        val startsWithHeading: Boolean,
        val startsWithThematicBreak: Boolean,
    ) : MarkdownBlock
}
