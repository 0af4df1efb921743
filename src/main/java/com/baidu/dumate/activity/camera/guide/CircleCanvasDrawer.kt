/*
 * Draws two concentric white circles sized to the canvas's shorter side: a 25% alpha disc at full
 * radius, then an opaque one at 6/7 of it (70 px radius gives 60 px).
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

object CircleCanvasDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) = with(canvas) {
        val radius = size.minDimension / 2f
        drawCircle(
            color = Color.White.copy(alpha = 0.25f),
            radius = radius
        )
        drawCircle(
            color = Color.White,
            radius = radius * (6f / 7f)
        )
    }
}
