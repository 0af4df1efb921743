/*
 * Draws a single dashed vertical line down the horizontal centre of the view, from top to bottom,
 * with a 1dp stroke and alternating 4dp dashes and gaps.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class DashedTimelineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFE4E7EB.toInt()
        style = Paint.Style.STROKE
        // Sizes scale with density: at density 3 the stroke is 3px and the dashes and gaps are
        // 12px each.
        strokeWidth = 1f * context.resources.displayMetrics.density
        val dashLen = 4f * context.resources.displayMetrics.density
        pathEffect = DashPathEffect(floatArrayOf(dashLen, dashLen), 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Width 9 gives cx 4.5.
        val cx = width / 2f
        canvas.drawLine(cx, 0f, cx, height.toFloat(), linePaint)
    }
}
