/*
 * Handles one pointer gesture, from the first down until all pointers lift. Movement builds up
 * until it passes touch slop or a pinch appears. The gesture then becomes a transform only if it
 * is multi-touch or the image is already zoomed; otherwise its events are left unconsumed. During
 * a transform, zoom is applied around the centroid, offsets and scale are written to the shared
 * states, and surplus from a single-pointer pan goes to the nested-scroll parent. On release,
 * settle runs, and a post-fling follows if anything was dispatched.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 单次手势的缩放/平移处理：多指或已放大时变换图片；单指拖动时图片吸收不了的
 * 横向位移交给嵌套滚动的父级，松手后再把图片归位。
 */
class TransformGestureHandler(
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
    /** 主手势状态机：从 down 一直处理到所有手指抬起为止。 */
    suspend fun AwaitPointerEventScope.handle() {
        // requireUnconsumed = false lets the gesture start even when the down was already consumed
        // elsewhere.
        val down = awaitFirstDown(requireUnconsumed = false)
        var x = down.position.x
        var y = down.position.y
        var dispatched = false
        var multiTouch = false
        var dragStarted = false
        var panCandidate = false
        // phasePx sums the pan distance before the slop decision and stops growing once
        // panCandidate is set.
        var phasePx = 0f
        while (true) {
            val event = awaitPointerEvent()
            val pressedCount = event.changes.count { it.pressed }
            if (pressedCount == 0) {
                // 全部手指抬起
                if (dragStarted) {
                    // The post-fling is launched so that handle() returns without waiting; it only
                    // follows a gesture that actually sent a post-scroll.
                    if (dispatched) coroutineScope.launch { DispatchPostFlingAction(dispatcher).run() }
                    settle(bw, bh, minScale, maxScale, vw, vh,
                        settleJobs, coroutineScope, offsetX, offsetY, scale, x, y)
                }
                break
            }
            // multiTouch stays true for the rest of the gesture, even after the pointers drop back
            // to one.
            if (pressedCount >= 2) multiTouch = true
            val zoomChange = event.calculateZoom()
            val pan = event.calculatePan()
            val centroid = event.calculateCentroid(useCurrent = true)
            // If no pointer is pressed in the current positions, the centroid is Unspecified, and
            // the last known x and y stay the zoom pivot.
            if (centroid != Offset.Unspecified) {
                x = centroid.x
                y = centroid.y
            }
            if (!panCandidate) {
                phasePx += pan.getDistance()
                // A pinch counts when zoom differs from 1 by more than 0.01: 1.02 passes, 1.005
                // does not.
                val isPinching = abs(zoomChange - 1f) > 0.01f
                if (phasePx < viewConfiguration.touchSlop && !isPinching) {
                    continue
                }
                // This is decided once per gesture, so a single-pointer drag on an unzoomed image
                // never sets dragStarted and its events stay unconsumed.
                dragStarted = multiTouch || isZoomed(bw, bh, vw, vh, readScale(scale))
                if (dragStarted) {
                    // Pending settle jobs are cancelled before this gesture starts writing scale
                    // and offsets.
                    settleJobs.forEach { it.cancel() }
                    settleJobs.clear()
                }
                panCandidate = true
            }
            // A not-ready state or a non-positive bw or bh skips the transform for this event.
            if (!dragStarted || !isReady(ready) || bw <= 0 || bh <= 0) continue
            val oldScale = readScale(scale)
            val newScale = ImageLayoutMath.clampScale(oldScale * zoomChange, minScale, maxScale)
            // ratio is the scale change after clamping; a non-positive old scale uses 1 to avoid
            // dividing by zero.
            val ratio = if (oldScale <= 0f) 1f else newScale / oldScale
            // This keeps the point under the pivot fixed: with pivot 100, offset 20 and ratio 2,
            // the new offset is 100 − 80×2 = −60.
            val moveX = x - (x - readOffsetX(offsetX)) * ratio
            val moveY = y - (y - readOffsetY(offsetY)) * ratio
            if (multiTouch) {
                val t = ImageLayoutMath.restoreOrCenter(
                    moveX + pan.x, moveY + pan.y, bw, bh, newScale, vw, vh)
                writeOffsetX(offsetX, t.offsetX)
                writeOffsetY(offsetY, t.offsetY)
            } else {
                val g = ImageLayoutMath.computePanOffset(
                    pan.x, pan.y, moveX, moveY, bw, bh, newScale, vw, vh)
                writeOffsetX(offsetX, moveX + g.absorbedX)
                writeOffsetY(offsetY, moveY + g.absorbedY)
                // Only the horizontal remainder goes to the parent, with the absorbed horizontal
                // part reported as consumed.
                if (g.remainingX != 0f) {
                    dispatcher.dispatchPostScroll(
                        Offset(g.absorbedX, 0f),
                        Offset(g.remainingX, 0f),
                        NestedScrollSource.Drag)
                    dispatched = true
                }
            }
            // Scale is written after the offsets, because those were computed from the old scale.
            writeScale(scale, newScale)
            // Events are consumed only on transform frames; otherwise other handlers still see
            // them.
            event.changes.forEach { it.consume() }
        }
    }
}
