/*
 * Runs as a pointer-input block in which awaitEachGesture repeats its body for every gesture. Each
 * pass builds a new CropSettleGestureLambda over the same settleJobs list and state objects, so
 * one gesture can cancel the settle springs started by the one before.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class CropGestureEachLambda(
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
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.awaitEachGesture {
            // with makes the AwaitPointerEventScope.invoke extension callable on the gesture
            // scope, and the instance holds nothing beyond its constructor values.
            with(CropSettleGestureLambda(
                settleJobs = settleJobs,
                minScale = minScale,
                maxScale = maxScale,
                uprightWidth = uprightWidth,
                uprightHeight = uprightHeight,
                windowW = windowW,
                windowH = windowH,
                coroutineScope = coroutineScope,
                scaleState = scaleState,
                offsetXState = offsetXState,
                offsetYState = offsetYState
            )) { invoke() }
        }
    }
}
