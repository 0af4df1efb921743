/*
 * Clips a RelativeLayout's background and children to a rounded rectangle with an independent
 * radius per corner. The radii start from the CornerLayout attributes and can be changed by the
 * setters. Each setter feeds updateRadii, which rewrites radii and rebuilds path. onSizeChanged
 * rebuilds path for new dimensions, and draw and dispatchDraw clip the canvas to it.
 */
package com.baidu.tzeditor.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.R.styleable as StyleableAttrs

class CornerRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The rounded outline both drawing passes clip to. It is refreshed by updateRadii and
     * onSizeChanged.
     */
    private val path: Path = Path()
    /**
     * The view-local rectangle for the current size. It has zero area until onSizeChanged first
     * runs, so the path built in init clips to nothing.
     */
    private val bounds = RectF()
    /**
     * Holds corner radii as (x, y) pairs in addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left. Each pair repeats one value, so corners are circular.
     */
    private val radii = FloatArray(8)

    /**
     * 整体圆角
     */
    private var cornerRadius: Float = 0f

    /**
     * 左上角圆角
     */
    private var topLeftRadius: Float = 0f

    /**
     * 右上角圆角
     */
    private var topRightRadius: Float = 0f

    /**
     * 左下角圆角
     */
    private var bottomLeftRadius: Float = 0f

    /**
     * 右下角圆角
     */
    private var bottomRightRadius: Float = 0f

    init {
        val ta: TypedArray =
            context.obtainStyledAttributes(attrs, StyleableAttrs.CornerLayout, defStyleAttr, 0)
        cornerRadius = ta.getDimension(StyleableAttrs.CornerLayout_cornerRadius, 0f)
        topLeftRadius = ta.getDimension(StyleableAttrs.CornerLayout_topLeftRadius, 0f)
        topRightRadius = ta.getDimension(StyleableAttrs.CornerLayout_topRightRadius, 0f)
        bottomLeftRadius = ta.getDimension(StyleableAttrs.CornerLayout_bottomLeftRadius, 0f)
        bottomRightRadius = ta.getDimension(StyleableAttrs.CornerLayout_bottomRightRadius, 0f)
        // A positive cornerRadius wins over the individual corner attributes. For example,
        // cornerRadius 10px with topRightRadius 0 still rounds top-right by 10px.
        if (cornerRadius > 0) {
            topLeftRadius = cornerRadius
            topRightRadius = cornerRadius
            bottomLeftRadius = cornerRadius
            bottomRightRadius = cornerRadius
        }
        ta.recycle()
        updateRadii()
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Refreshes radii from the corner fields and rebuilds path with the current bounds. The
     * setters depend on this running before invalidate, or the old radii stay in effect.
     */
    private fun updateRadii() {
        radii[0] = topLeftRadius
        radii[1] = topLeftRadius
        radii[2] = topRightRadius
        radii[3] = topRightRadius
        radii[4] = bottomRightRadius
        radii[5] = bottomRightRadius
        radii[6] = bottomLeftRadius
        radii[7] = bottomLeftRadius
        path.reset()
        path.addRoundRect(bounds, radii, Path.Direction.CW)
        path.close()
    }

    /**
     * Sets every corner; the cornerRadius field itself keeps the value from XML.
     */
    fun setCornerRadius(radius: Float) {
        topLeftRadius = radius
        topRightRadius = radius
        bottomLeftRadius = radius
        bottomRightRadius = radius
        updateRadii()
        invalidate()
    }

    fun getTopLeftRadius(): Float = topLeftRadius

    fun setTopLeftRadius(radius: Float) {
        topLeftRadius = radius
        updateRadii()
        invalidate()
    }

    fun getTopRightRadius(): Float = topRightRadius

    fun setTopRightRadius(radius: Float) {
        topRightRadius = radius
        updateRadii()
        invalidate()
    }

    fun getBottomLeftRadius(): Float = bottomLeftRadius

    fun setBottomLeftRadius(radius: Float) {
        bottomLeftRadius = radius
        updateRadii()
        invalidate()
    }

    fun getBottomRightRadius(): Float = bottomRightRadius

    fun setBottomRightRadius(radius: Float) {
        bottomRightRadius = radius
        updateRadii()
        invalidate()
    }

    /**
     * Clips the children even when draw is skipped, as can happen for a view group with nothing of
     * its own to draw. The finally block restores the saved canvas state on any exception.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val save: Int = canvas.save()
        canvas.clipPath(path)
        try {
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * Clips the background and everything super.draw produces to path.
     */
    override fun draw(canvas: Canvas) {
        val save: Int = canvas.save()
        canvas.clipPath(path)
        try {
            super.draw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * Rebuilds path so the clip follows the new width and height. For example, resizing to 120x120
     * with radii of 60 gives a circle.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0F, 0F, w.toFloat(), h.toFloat())
        path.apply {
            reset()
            addRoundRect(bounds, radii, Path.Direction.CW)
            close()
        }
    }
}
