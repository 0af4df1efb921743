/*
 * Callable with a target Rect, it nudges a shared float state so the gap between the two vertical
 * centres shrinks.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Rect

/**
 * 快门对齐回调：按快门按钮中心与传入边界中心的纵向差值，
 * 把修正量累加到 [correctionPxState]。快门边界未知时不做处理。
 */
class ShutterAlignCallback(
    private val shutterBoundsOnScreen: Rect?,
    private val correctionPxState: MutableFloatState,
) : (Rect) -> Unit {
    override fun invoke(bounds: Rect) {
        val shutter = shutterBoundsOnScreen ?: return
        // Example: shutter centre y 900 and bounds centre y 880 give delta 20, which is added to
        // the state.
        val delta = shutter.center.y - bounds.center.y
        // delta > 0 表示快门中心在 bounds 中心下方；仅当偏差大于 1px 才累加修正。
        if (kotlin.math.abs(delta) > 1f) {
            correctionPxState.floatValue = correctionPxState.floatValue + delta
        }
    }
}
