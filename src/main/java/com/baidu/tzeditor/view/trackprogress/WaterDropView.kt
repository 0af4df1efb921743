/*
 * Draws a dot bitmap centred at the top of the view and, when text is set, a pill-shaped label
 * that holds the text, centred horizontally. The selected flag picks the yellow or grey dot and
 * the label's fill and text colours. onSizeChanged stores the width used for all centring. Setting
 * selected or text does not invalidate the view, so a change shows only on the next redraw.
 */
package com.baidu.tzeditor.view.trackprogress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.DensityUtils

/**
 * 轨道进度水滴标签视图
 */
class WaterDropView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {
    private var viewWidth = 0f
    private var viewHeight = 0f
    private val bounds = RectF()

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    @JvmField
    var selected = false
    var text = ""
    private var textWidth = 0f

    private val dropHeight = DensityUtils.dpToPx(22f)
    private val dropRect = RectF()
    private val yellowDot: Bitmap
    private val greyDot: Bitmap
    private var gradient: LinearGradient? = null

    private val padding = DensityUtils.dpToPx(3f)
    private val gap = DensityUtils.dpToPx(7f)

    /**
     * This radius is far larger than half the label height, so Canvas clamps it and the pill's
     * ends become full semicircles.
     */
    private val cornerRadius = DensityUtils.dpToPx(100f).toFloat()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        fillPaint.isAntiAlias = true
        fillPaint.strokeJoin = Paint.Join.BEVEL
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = Color.parseColor("#7A7887")

        textPaint.color = Color.WHITE
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = DensityUtils.dpToPx(12f).toFloat()

        yellowDot = BitmapFactory.decodeResource(resources, R.drawable.img_yellow_dot_default)
        greyDot = BitmapFactory.decodeResource(resources, R.drawable.img_grey_dot_default)
    }

    override fun onDraw(canvas: Canvas) {
        // The shader is cleared first, so neither the dot nor a selected label is painted with the
        // gradient left over from an unselected label.
        fillPaint.shader = null
        // 绘制圆点
        val dot = if (selected) yellowDot else greyDot
        canvas.drawBitmap(dot, (viewWidth - dot.width) / 2, 0f, fillPaint)

        // 绘制文字标签
        if (text.isNotEmpty()) {
            if (selected) {
                fillPaint.color = Color.parseColor("#FFCD8F")
                textPaint.color = Color.parseColor("#865211")
            } else {
                fillPaint.color = Color.parseColor("#7a7887")
                textPaint.color = Color.WHITE
                gradient?.let {
                    fillPaint.shader = it
                }
            }

            textWidth = textPaint.measureText(text)
            // With a view 100 wide and text 40 wide, the pill spans from 30 - gap to 70 + gap, and
            // its top sits at padding below the dot's top.
            dropRect.set((viewWidth - textWidth) / 2 - gap, padding.toFloat(), (viewWidth + textWidth) / 2 + gap, padding + dropHeight.toFloat())
            canvas.drawRoundRect(dropRect, cornerRadius, cornerRadius, fillPaint)

            val textFontMetrics = textPaint.fontMetrics
            // top and bottom are offsets from the baseline, so subtracting their average from the
            // pill's centre line puts the glyphs' vertical midpoint on that centre.
            val baseLine = (padding + dropHeight / 2f) - textFontMetrics.top / 2 - textFontMetrics.bottom / 2
            canvas.drawText(text, (viewWidth - textWidth) / 2, baseLine, textPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewWidth = w.toFloat()
        viewHeight = h.toFloat()

        bounds.set(0f, 0f, viewWidth, viewHeight)
    }
}
