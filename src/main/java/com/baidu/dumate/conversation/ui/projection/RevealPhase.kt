/*
 * Names three reveal lifecycle stages: pending, animating and settled.
 */
package com.baidu.dumate.conversation.ui.projection

/** reveal 生命周期阶段。 */
enum class RevealPhase {
    PENDING,
    ANIMATING,
    SETTLED,
}
