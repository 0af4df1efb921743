/*
 * Watches one gesture from first press to last release, then springs all three states to the
 * clamped transform if the scale or offsets differ from it. A new press first cancels springs left
 * from the last gesture through the shared settleJobs list, so an old spring stops once the finger
 * returns.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Once all pointers are released, springs scale and offsets back into the allowed bounds.
internal class CropSettleGestureLambda(
    private val settleJobs: MutableList<Job>,
    private val minScale: Float,
    private val maxScale: Float,
    private val uprightWidth: Int,
    private val uprightHeight: Int,
    private val windowW: Float,
    private val windowH: Float,
    private val coroutineScope: CoroutineScope,
    private val scaleState: MutableFloatState,
    private val offsetXState: MutableFloatState,
    private val offsetYState: MutableFloatState
) {
    suspend fun AwaitPointerEventScope.invoke() {
        // requireUnconsumed = false lets the press count even if another pointer handler already
        // consumed it.
        awaitFirstDown(requireUnconsumed = false)
        for (settleJob in settleJobs) {
            settleJob.cancel()
        }
        settleJobs.clear()

        var event = awaitPointerEvent()
        // This loop only waits and does not change the states while pointers are down.
        while (event.changes.any { it.pressed }) {
            event = awaitPointerEvent()
        }

        val clampedScale = CropGeometry.clampToRange(readScale(scaleState), minScale, maxScale)
        val clampedTransform = CropGeometry.makeClampedTransform(
            offsetX = readOffsetX(offsetXState),
            offsetY = readOffsetY(offsetYState),
            imageWidth = uprightWidth,
            imageHeight = uprightHeight,
            scale = clampedScale,
            viewWidth = windowW,
            viewHeight = windowH
        )
        // The floats are compared exactly, so when clamping changes nothing, no job is launched
        // and the list stays empty.
        if (
            clampedTransform.scale != readScale(scaleState) ||
            clampedTransform.offsetX != readOffsetX(offsetXState) ||
            clampedTransform.offsetY != readOffsetY(offsetYState)
        ) {
            // A damping ratio of 0.8 is below 1, so the spring may overshoot slightly before
            // resting.
            val animationSpec = spring<Float>(dampingRatio = 0.8f, stiffness = 400f)
            // Start values are captured before launching, so all three springs begin from the same
            // released pose.
            val scaleFrom = readScale(scaleState)
            val offsetXFrom = readOffsetX(offsetXState)
            val offsetYFrom = readOffsetY(offsetYState)

            // The springs are launched in coroutineScope rather than the pointer scope, so they
            // keep running after this gesture block returns.
            settleJobs += coroutineScope.launch {
                scaleAnimation(
                    fromScale = scaleFrom,
                    target = clampedTransform,
                    spec = animationSpec,
                    scale = scaleState
                )
            }
            settleJobs += coroutineScope.launch {
                offsetXAnimation(
                    fromX = offsetXFrom,
                    target = clampedTransform,
                    spec = animationSpec,
                    offsetX = offsetXState
                )
            }
            settleJobs += coroutineScope.launch {
                offsetYAnimation(
                    fromY = offsetYFrom,
                    target = clampedTransform,
                    spec = animationSpec,
                    offsetY = offsetYState
                )
            }
        }
    }
}
