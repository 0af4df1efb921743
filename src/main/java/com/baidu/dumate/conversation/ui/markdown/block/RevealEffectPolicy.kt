/*
 * Chooses the effect that RevealController puts into each Command.
 */
package com.baidu.dumate.conversation.ui.markdown.block

interface RevealEffectPolicy {
    fun effectFor(block: MarkdownBlock): BlockRevealEffect
}
