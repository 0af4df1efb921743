/*
 * Models markdown content as a closed set of four block kinds: code with its language, formula,
 * table with a complete-row count and completion flag, and text with flags for a leading heading
 * or thematic break and a trailing list. Each kind carries an id, a revision, its raw source and a
 * state, so these shared fields can be read through the sealed interface without a type check.
 */
package com.baidu.dumate.conversation.ui.markdown.block

sealed interface MarkdownBlock {
    val id: String
    val revision: Long
    val source: String
    val state: MarkdownBlockState

    data class CodeBlock(
        override val id: String,
        override val revision: Long,
        override val state: MarkdownBlockState,
        override val source: String,
        val language: String,
    ) : MarkdownBlock

    data class FormulaBlock(
        override val id: String,
        override val revision: Long,
        override val state: MarkdownBlockState,
        override val source: String,
    ) : MarkdownBlock

    data class TableBlock(
        override val id: String,
        override val revision: Long,
        override val state: MarkdownBlockState,
        override val source: String,
        val completeRowCount: Int,
        val isComplete: Boolean,
    ) : MarkdownBlock

    data class TextBlock(
        override val id: String,
        override val revision: Long,
        override val state: MarkdownBlockState,
        override val source: String,
        val endsWithList: Boolean,
        val startsWithHeading: Boolean,
        val startsWithThematicBreak: Boolean,
    ) : MarkdownBlock
}
