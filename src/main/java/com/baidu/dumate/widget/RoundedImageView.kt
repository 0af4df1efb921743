/*
 * An ImageView that clips its content to a rounded rectangle the size of the view. The corner
 * radius comes from index 0 of the roundedImageViewAttrs array and defaults to 8dp. Changing it
 * redraws the view. onDraw rebuilds the clip path on every draw, so size changes are followed
 * without extra handling.
 */
package com.baidu.dumate.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import res.styleables.StyleableAttrIds

class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_CORNER_RADIUS = 8 // dp
    }

    private val clipPath = Path()
    private val bounds = RectF()
    /**
     * Stored in pixels. For example, 8dp at density 2.75 is 22px.
     */
    var cornerRadius = DEFAULT_CORNER_RADIUS * resources.displayMetrics.density
        set(value) {
            field = value
            invalidate()
        }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            StyleableAttrIds.roundedImageViewAttrs,
            defStyleAttr,
            0
        )
        try {
            // If the attribute is absent, the default radius passed here is kept.
            cornerRadius = typedArray.getDimension(
                0,
                cornerRadius
            )
        } finally {
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        clipPath.reset()
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        
        // The clip is applied before super.onDraw, so the image is rounded. The background is
        // drawn before onDraw and is not clipped.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
    }
}
