/*
 * Draws a light grey dashed vertical line, 1dp wide, down the horizontal centre of the view from
 * top to bottom, using one Paint set up when the view is constructed.
 */
package com.baidu.dumate.conversation.ui.dialog.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * 虚线竖线：用于时间轴连接线（灰色虚线）。
 */
class TimelineDashView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val dashPaint = Paint().apply {
        color = 0xFFEAEEF2.toInt()
        style = Paint.Style.STROKE
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1f,
            resources.displayMetrics
        )
        // Dashes are 4dp on and 3dp off, converted to pixels once at construction; phase 0 starts
        // each line with a dash at the top edge.
        pathEffect = DashPathEffect(
            floatArrayOf(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
            ),
            0f
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The line sits on width / 2, so a 9px-wide view draws at x = 4.5 and the stroke straddles
        // that midpoint.
        val x = width / 2f
        canvas.drawLine(x, 0f, x, height.toFloat(), dashPaint)
    }
}
