/*
 * Draws a thirds grid across the whole draw area in 60%-alpha white, with the stroke width taken
 * from the crop package's borderWidth.
 */
package com.baidu.dumate.activity.camera

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.baidu.dumate.activity.camera.crop.borderWidth

private object GridOverlayDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Converted inside the draw call, so the stroke follows the current density.
            val strokeWidth = borderWidth.toPx()
            val color = Color.White.copy(alpha = 0.6f)
            // Two vertical and two horizontal lines splitting the frame into thirds.
            for (index in 1 until 3) {
                // For a frame 300 wide, index 1 and 2 give x = 100 and 200, so no line falls on
                // the edges.
                val x = size.width * index / 3f
                drawLine(color = color, start = Offset(x, 0f), end = Offset(x, size.height), strokeWidth = strokeWidth)
                val y = size.height * index / 3f
                drawLine(color = color, start = Offset(0f, y), end = Offset(size.width, y), strokeWidth = strokeWidth)
            }
        }
    }
}
