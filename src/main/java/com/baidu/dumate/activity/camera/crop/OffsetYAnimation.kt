/*
 * Springs the Y offset state from a start value to the target transform's offsetY, and suspends
 * until the animation finishes.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableFloatState

/**
 * 以弹簧动画把 Y 偏移从 fromY 过渡到 `target.offsetY`。
 */
internal suspend fun offsetYAnimation(
    fromY: Float,
    target: ImageTransform,
    spec: SpringSpec<Float>,
    offsetY: MutableFloatState
) {
    val toY = target.offsetY
    // The spring starts at rest, and each frame's value is written through setOffsetY.
    animate(
        initialValue = fromY,
        targetValue = toY,
        initialVelocity = 0f,
        animationSpec = spec
    ) { value, _ ->
        setOffsetY(offsetY, value)
    }
}
