/*
 * Maps each block type to an effect: per-character gradient for text, row fade for tables, and
 * immediate display for code and formulas. Because the when has no else branch, a new
 * MarkdownBlock subtype fails to compile here until it is handled.
 */
package com.baidu.dumate.conversation.ui.markdown.block

object DefaultRevealEffectPolicy : RevealEffectPolicy {
    override fun effectFor(block: MarkdownBlock): BlockRevealEffect = when (block) {
        is MarkdownBlock.TextBlock -> BlockRevealEffect.CHARACTER_GRADIENT
        is MarkdownBlock.TableBlock -> BlockRevealEffect.TABLE_ROW_FADE
        is MarkdownBlock.CodeBlock,
        is MarkdownBlock.FormulaBlock -> BlockRevealEffect.INSTANT
    }
}
