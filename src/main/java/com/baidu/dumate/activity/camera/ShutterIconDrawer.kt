/*
 * Draws a shutter icon: a white disc sized to the smaller side of the draw area, with a black tick
 * stroked across it with rounded caps and joins.
 */
package com.baidu.dumate.activity.camera

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

private object ShutterIconDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Using the smaller side keeps the disc round and inside a non-square area.
            val diameter = size.minDimension
            drawCircle(color = Color.White, radius = diameter / 2f)
            // This is the top-left corner of the square that holds the disc, and the tick points
            // are offset from it as fractions of the diameter.
            val left = center.x - diameter / 2f
            val top = center.y - diameter / 2f

            val path = Path().apply {
                // With a diameter of 100, the tick runs from (35,50) to (45,60) to (65,40) from
                // that corner, with a stroke width of 7.5.
                moveTo(left + diameter * 0.35f, top + diameter * 0.5f)
                lineTo(left + diameter * 0.45f, top + diameter * 0.6f)
                lineTo(left + diameter * 0.65f, top + diameter * 0.4f)
            }

            drawPath(
                path = path,
                color = Color.Black,
                style = Stroke(
                    width = diameter * 0.075f,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                )
            )
        }
    }
}
