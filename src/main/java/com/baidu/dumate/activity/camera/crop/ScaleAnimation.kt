/*
 * Springs the scale state from a start value to the target transform's scale, and suspends until
 * the animation finishes.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableFloatState

/**
 * 以弹簧动画把缩放从 fromScale 过渡到 `target.scale`。
 */
internal suspend fun scaleAnimation(
    fromScale: Float,
    target: ImageTransform,
    spec: SpringSpec<Float>,
    scale: MutableFloatState
) {
    val toScale = target.scale
    // The spring starts at rest, and each frame's value is written through setScale.
    animate(
        initialValue = fromScale,
        targetValue = toScale,
        initialVelocity = 0f,
        animationSpec = spec
    ) { value, _ ->
        setScale(scale, value)
    }
}
