/*
 * Springs the X offset state from a start value to the target transform's offsetX, and suspends
 * until the animation finishes.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableFloatState

/**
 * 以弹簧动画把 X 偏移从 fromX 过渡到 `target.offsetX`。
 */
internal suspend fun offsetXAnimation(
    fromX: Float,
    target: ImageTransform,
    spec: SpringSpec<Float>,
    offsetX: MutableFloatState
) {
    val toX = target.offsetX
    // The spring starts at rest, and each frame's value is written through setOffsetX.
    animate(
        initialValue = fromX,
        targetValue = toX,
        initialVelocity = 0f,
        animationSpec = spec
    ) { value, _ ->
        setOffsetX(offsetX, value)
    }
}
