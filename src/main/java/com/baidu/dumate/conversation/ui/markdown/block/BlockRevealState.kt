/*
 * Per-block reveal progress that RevealController moves from PENDING to REVEALED.
 */
package com.baidu.dumate.conversation.ui.markdown.block

enum class BlockRevealState {
    PENDING,
    PREPARING,
    REVEALING,
    REVEALED,
}
