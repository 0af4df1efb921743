/*
 * Holds a dispatcher and, on each run, sends one post-fling with both consumed and available
 * velocity set to zero.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.unit.Velocity

/**
 * 结束嵌套惯性动作对象——手势松手时调 `dispatcher.dispatchPostFling(Zero, Zero)`
 * 通知嵌套滚动的父级惯性已结束。
 */
class DispatchPostFlingAction(
    private val dispatcher: NestedScrollDispatcher
) {
    suspend fun run() {
        // Suspends until the dispatcher returns, so the gesture handler launches it in a
        // coroutine.
        dispatcher.dispatchPostFling(Velocity.Zero, Velocity.Zero)
    }
}
