/*
 * Draws a chip with an optional icon and a label on a rounded, tinted background in place of the
 * characters the span covers. getSize gives the chip's width and draw paints it at that width, so
 * the two must agree on padding, icon and gap. The label is drawn in place of the covered text,
 * which is not drawn. The public properties carry the skill data along with the span.
 */
package com.baidu.dumate.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat

/**
 * A skill or plugin chip in the input text: icon and label on a rounded background. The span
 * covers "\uFEFF" + label + "\uFEFF" and carries what the send path reads back (skillId,
 * isPlugin, invokeWay).
 */
class SkillTagSpan(
    context: Context,
    iconRes: Int,
    val label: String,
    val skillId: String,
    val isPlugin: Boolean,
    val invokeWay: String = "",
) : ReplacementSpan() {

    private val density = context.resources.displayMetrics.density
    /**
     * An iconRes of 0 means no icon, and a failed lookup is caught and also gives no icon; either
     * way getSize and draw leave out the icon and its gap.
     */
    private val icon = if (iconRes != 0) runCatching { ContextCompat.getDrawable(context, iconRes) }.getOrNull() else null
    private val paddingH = 6 * density
    private val iconSize = (14 * density).toInt()
    private val gap = 3 * density
    private val radius = 6 * density
    private val textColor = 0xFF4E6EF2.toInt()
    /**
     * The same RGB as textColor, with alpha 0x1A instead of 0xFF, so the background is a faint
     * tint of the text color.
     */
    private val backgroundColor = 0x1A4E6EF2

    /**
     * Width is both paddings, plus the icon and gap when there is an icon, plus the label measured
     * with the line's paint; at density 2 with a 40 px label that is 12 + 12 + 28 + 6 + 40 = 98.
     * fm is left untouched, so the chip keeps the line's height.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val iconWidth = if (icon != null) iconSize + gap else 0f
        return (paddingH * 2 + iconWidth.toFloat() + paint.measureText(label)).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // The background width comes from getSize, so it matches the space the layout reserved for
        // the span.
        val width = getSize(paint, text, start, end, null).toFloat()
        val oldColor = paint.color
        paint.color = backgroundColor
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + width, bottom.toFloat()), radius, radius, paint)
        var textX = x + paddingH
        icon?.let {
            // Centres the icon between top and bottom; with top 0, bottom 40 and a 28 px icon,
            // iconTop is 6.
            val iconTop = (top + bottom - iconSize) / 2
            it.setBounds(textX.toInt(), iconTop, textX.toInt() + iconSize, iconTop + iconSize)
            it.draw(canvas)
            textX += iconSize + gap
        }
        paint.color = textColor
        canvas.drawText(label, textX, y.toFloat(), paint)
        // paint belongs to the text layout, so its color is put back for the text drawn after the
        // span.
        paint.color = oldColor
    }
}
