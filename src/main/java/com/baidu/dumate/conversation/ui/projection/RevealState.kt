/*
 * Names three reveal display states: hidden, revealing and revealed.
 */
package com.baidu.dumate.conversation.ui.projection

/** reveal 显示状态。 */
enum class RevealState {
    HIDDEN,
    REVEALING,
    REVEALED
}
