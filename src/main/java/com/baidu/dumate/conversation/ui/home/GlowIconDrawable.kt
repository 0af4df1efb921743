/*
 * Draws a bitmap icon with a soft drop shadow that follows the icon's own shape. For a given
 * bounds size, the icon is scaled to the bounds, its alpha channel is blurred, tinted and shifted
 * down, and the icon is painted over it into a larger cached bitmap. draw then paints that cached
 * bitmap shifted up and left by the padding, so the shadow spills outside the bounds without
 * shrinking the icon. The cache is rebuilt only when the bounds width or height changes.
 */
package com.baidu.dumate.conversation.ui.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import kotlin.math.abs
import kotlin.math.ceil

/**
 * 带弥漫阴影的 Icon Drawable
 *
 * 基于 BlurMaskFilter + extractAlpha() 按图标透明度生成阴影效果。
 */
class GlowIconDrawable(
    context: Context,
    @DrawableRes iconRes: Int
) : Drawable() {

    /**
     * Converts dp to pixels; the shadow offsets and blur radius below are dp values multiplied by
     * this.
     */
    private val density = context.resources.displayMetrics.density

    private val shadowDx = 0f * density
    private val shadowDy = 3f * density
    private val blurRadius = 8f * density
    private val shadowColor = Color.argb(64, 103, 122, 157)
    /**
     * Margin on each side of the cached bitmap so the blurred shadow is not clipped; at density 2
     * it is ceil(0 + 16 + 6 + 16) = 38 px.
     */
    private val padding: Int = ceil(
        abs(shadowDx) + blurRadius + abs(shadowDy) + blurRadius
    ).toInt()

    /**
     * Null when the resource cannot be decoded as a bitmap, in which case nothing is drawn.
     */
    private val iconBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, iconRes)

    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // SRC_IN keeps the blurred alpha coverage but replaces its color with the shadow color.
        colorFilter = PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN)
    }

    private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
    }

    private var cachedBitmap: Bitmap? = null
    private var cachedWidth = 0
    private var cachedHeight = 0

    private fun updateShadowBitmap(targetBounds: Rect) {
        val width = targetBounds.width()
        val height = targetBounds.height()
        // Moving the bounds without resizing reuses the cache, because position is applied only at
        // draw time.
        if (width == cachedWidth && height == cachedHeight && cachedBitmap != null) return
        val bitmap = iconBitmap ?: return

        cachedWidth = width
        cachedHeight = height

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
        val offset = IntArray(2)
        // The blur spreads the mask outward, so offset receives the shift of the blurred mask
        // relative to the scaled icon's top-left corner.
        val alphaBitmap = scaledBitmap.extractAlpha(blurPaint, offset)

        val outputWidth = width + padding * 2
        val outputHeight = height + padding * 2
        val glowBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(glowBitmap)

        canvas.drawBitmap(
            alphaBitmap,
            padding + shadowDx + offset[0],
            padding + shadowDy + offset[1],
            shadowPaint
        )

        canvas.drawBitmap(
            scaledBitmap,
            padding.toFloat(),
            padding.toFloat(),
            iconPaint
        )

        cachedBitmap = glowBitmap

        // createScaledBitmap can return the source itself when the size already matches, and
        // recycling it would break later rebuilds.
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle()
        }
        alphaBitmap.recycle()
    }

    override fun draw(canvas: Canvas) {
        if (iconBitmap == null) return
        val targetBounds = bounds
        if (targetBounds.isEmpty) return

        updateShadowBitmap(targetBounds)

        val glowBitmap = cachedBitmap ?: return
        // Offsetting by the padding puts the icon exactly on the bounds while the shadow extends
        // past them.
        canvas.drawBitmap(
            glowBitmap,
            (targetBounds.left - padding).toFloat(),
            (targetBounds.top - padding).toFloat(),
            iconPaint
        )
    }

    override fun setAlpha(alpha: Int) {
        iconPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        iconPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Returning -1 reports no intrinsic size, so the drawable is sized entirely by the bounds its
     * host sets.
     */
    override fun getIntrinsicWidth(): Int = -1

    override fun getIntrinsicHeight(): Int = -1
}
