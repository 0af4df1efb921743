/*
 * Animation styles a Command carries; the policy chooses one per block.
 */
package com.baidu.dumate.conversation.ui.markdown.block

enum class BlockRevealEffect {
    CHARACTER_GRADIENT,
    TABLE_ROW_FADE,
    INSTANT,
    BLOCK_FADE,
}
