/*
 * Drives pointer input for the preview: for every gesture the pointer scope delivers, a fresh
 * TransformGestureHandler is built from the same shared state and its handle() runs until all
 * pointers lift. Scale, offsets, the ready flag and the settleJobs list outlive each gesture, so a
 * new gesture can cancel settle jobs left by the previous one.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * `awaitEachGesture { ... }` 主循环动作对象——每次手势都交给
 * [TransformGestureHandler] 处理。
 */
class GestureLoopAction(
    private val settleJobs: MutableList<Job>,
    private val bw: Int,
    private val bh: Int,
    private val minScale: Float,
    private val maxScale: Float,
    private val vw: Float,
    private val vh: Float,
    private val dispatcher: NestedScrollDispatcher,
    private val coroutineScope: CoroutineScope,
    private val scale: MutableFloatState,
    private val ready: MutableState<Boolean>,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState
) {
    suspend fun run(scope: PointerInputScope) {
        scope.awaitEachGesture {
            // with() makes the handler the receiver, so its AwaitPointerEventScope extension
            // handle() can run inside this gesture block.
            with(
                TransformGestureHandler(
                    settleJobs, bw, bh, minScale, maxScale, vw, vh, dispatcher,
                    coroutineScope, scale, ready, offsetX, offsetY
                )
            ) { handle() }
        }
    }
}
