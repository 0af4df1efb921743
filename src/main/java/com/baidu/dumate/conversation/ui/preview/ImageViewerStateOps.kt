/*
 * Reads and writes the Compose state holders behind an image viewer's scale, offsets, readiness,
 * bitmap and load state, and computes its fit and settle transforms. resetToInitial and settle
 * share the settleJobs list: settle records the animation jobs it launches there, and
 * resetToInitial cancels them before it writes the fitted transform. Both take the bitmap size
 * (bw, bh) and the view size (vw, vh) from the caller.
 */
package com.baidu.dumate.conversation.ui.preview

import android.graphics.Bitmap
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** State reads and writes the viewer's gesture and load pieces share (the same steps ImageViewerPage runs inline). */
internal fun readScale(scale: MutableFloatState): Float = scale.floatValue

internal fun writeScale(scale: MutableFloatState, value: Float) {
    scale.floatValue = value
}

internal fun readOffsetX(offsetX: MutableFloatState): Float = offsetX.floatValue

internal fun readOffsetY(offsetY: MutableFloatState): Float = offsetY.floatValue

internal fun writeOffsetX(offsetX: MutableFloatState, value: Float) {
    offsetX.floatValue = value
}

internal fun writeOffsetY(offsetY: MutableFloatState, value: Float) {
    offsetY.floatValue = value
}

internal fun isReady(ready: MutableState<Boolean>): Boolean = ready.value

internal fun readLongState(state: MutableLongState): Long = state.longValue

internal fun writeBitmapState(state: MutableState<Bitmap?>, bitmap: Bitmap?) {
    state.value = bitmap
}

internal fun writeLoadState(state: MutableState<ImageViewerLoadState>, loadState: ImageViewerLoadState) {
    state.value = loadState
}

/** True when the scaled image is larger than the view in either direction (0.5 px slack). */
internal fun isZoomed(bw: Int, bh: Int, vw: Float, vh: Float, scale: Float): Boolean =
    bw > 0 && bh > 0 && (bw * scale > vw + 0.5f || bh * scale > vh + 0.5f)

/** Cancels running settle animations and fits the image centred; marks the page ready. */
internal fun resetToInitial(
    settleJobs: MutableList<Job>, bw: Int, bh: Int, vw: Float, vh: Float,
    scale: MutableFloatState, offsetX: MutableFloatState, offsetY: MutableFloatState, ready: MutableState<Boolean>
) {
    // The jobs are cancelled first because a running animate callback keeps writing scale or
    // offset on each frame and would overwrite the fitted values set below.
    settleJobs.forEach { it.cancel() }
    settleJobs.clear()
    // If the bitmap is not decoded or the view not measured (any size zero), nothing is written
    // and ready stays as it was.
    if (bw > 0 && bh > 0 && vw > 0f && vh > 0f) {
        val target = ImageLayoutMath.fitCentered(bw, bh, vw, vh)
        scale.floatValue = target.scale
        offsetX.floatValue = target.offsetX
        offsetY.floatValue = target.offsetY
        ready.value = true
    }
}

/** Animates the transform to its clamped target around (centerX, centerY) when it differs. */
internal fun settle(
    bw: Int, bh: Int, minScale: Float, maxScale: Float, vw: Float, vh: Float,
    settleJobs: MutableList<Job>, coroutineScope: CoroutineScope,
    offsetX: MutableFloatState, offsetY: MutableFloatState, scale: MutableFloatState,
    centerX: Float, centerY: Float
) {
    val target = ImageLayoutMath.zoomedTransform(
        offsetX.floatValue, offsetY.floatValue, bw, bh, scale.floatValue,
        minScale, maxScale, vw, vh, centerX, centerY
    )
    // Floats are compared exactly, so a transform already at its target starts no animation and
    // adds no jobs.
    if (target.scale == scale.floatValue && target.offsetX == offsetX.floatValue && target.offsetY == offsetY.floatValue) return
    // All three animations use the same 250 ms tween, so scale and offsets move together and
    // finish on the same frame.
    val spec = tween<Float>(durationMillis = 250, easing = FastOutSlowInEasing)
    // The start values are read once, before launching, because the launched animations write
    // these same states while they run.
    val fromScale = scale.floatValue
    val fromX = offsetX.floatValue
    val fromY = offsetY.floatValue
    // Each job is kept in settleJobs so that a later resetToInitial can cancel it.
    settleJobs += coroutineScope.launch { animate(fromScale, target.scale, animationSpec = spec) { v, _ -> scale.floatValue = v } }
    settleJobs += coroutineScope.launch { animate(fromX, target.offsetX, animationSpec = spec) { v, _ -> offsetX.floatValue = v } }
    settleJobs += coroutineScope.launch { animate(fromY, target.offsetY, animationSpec = spec) { v, _ -> offsetY.floatValue = v } }
}
