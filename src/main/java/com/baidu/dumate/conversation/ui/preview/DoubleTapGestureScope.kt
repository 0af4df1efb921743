/*
 * Handles double taps on an image preview by toggling zoom and animating scale and both offsets to
 * the new target. The shared settleJobs list is cancelled and cleared first, so an earlier settle
 * animation stops writing the same states before the three new ones start. The target comes from
 * two ImageLayoutMath steps: rescale the offset around the tap point, then pass it with bitmap
 * size, viewport size and scale bounds to zoomedTransform.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class DoubleTapGestureScope(
    private val bw: Int,
    private val bh: Int,
    private val settleJobs: MutableList<Job>,
    private val minScale: Float,
    private val maxScale: Float,
    private val vw: Float,
    private val vh: Float,
    private val coroutineScope: CoroutineScope,
    private val readyState: MutableState<Boolean>,
    private val scaleState: MutableFloatState,
    private val offsetXState: MutableFloatState,
    private val offsetYState: MutableFloatState,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerInputScope: PointerInputScope) {
        // Taps are ignored until ready or while the bitmap size is not positive. The new scale
        // toggles: with minScale 0.5 and maxScale 4, a scale of 0.5 goes to 1.0, and 1.0 (above
        // 0.505) goes back to 0.5. The 1% margin keeps values drifting just above minScale counted
        // as unzoomed, and doubling is capped at maxScale.
        pointerInputScope.detectTapGestures(
            onDoubleTap = { tapOffset ->
                if (!readyState.value || bw <= 0 || bh <= 0) return@detectTapGestures
                settleJobs.forEach { it.cancel() }
                settleJobs.clear()
                val currentScale = scaleState.floatValue
                val newScale = if (currentScale > minScale * 1.01f) minScale
                else (minScale * 2f).coerceAtMost(maxScale)

                val pivotTransform = ImageLayoutMath.scaleAroundPivot(
                    offsetXState.floatValue, offsetYState.floatValue,
                    scaleState.floatValue, newScale, tapOffset.x, tapOffset.y,
                )
                val final = ImageLayoutMath.zoomedTransform(
                    pivotTransform.offsetX, pivotTransform.offsetY,
                    bw, bh, newScale, minScale, maxScale, vw, vh,
                    tapOffset.x, tapOffset.y,
                )
                val animSpec = tween<Float>(250, easing = FastOutSlowInEasing)
                settleJobs += coroutineScope.launch {
                    // The three animations run in parallel with the same 250 ms tween, and each
                    // starts from the state value read at launch.
                    animate(scaleState.floatValue, final.scale, animationSpec = animSpec) { v, _ ->
                        scaleState.floatValue = v
                    }
                }
                settleJobs += coroutineScope.launch {
                    animate(offsetXState.floatValue, final.offsetX, animationSpec = animSpec) { v, _ ->
                        offsetXState.floatValue = v
                    }
                }
                settleJobs += coroutineScope.launch {
                    animate(offsetYState.floatValue, final.offsetY, animationSpec = animSpec) { v, _ ->
                        offsetYState.floatValue = v
                    }
                }
            },
        )
    }
}
