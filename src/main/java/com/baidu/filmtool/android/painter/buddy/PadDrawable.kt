/*
 * Composes a pad document into one Drawable with one TextLayoutDrawable child per document item.
 * Each bounds change insets the bounds by 30 px for the children, recentres the content rect given
 * to updateContentRect, and decodes and fits the background image into it. updateContentRect must
 * therefore be called first, or neither of those two steps runs. draw paints optional outlines,
 * then the background, then the children in item order.
 */
package com.baidu.filmtool.android.painter.buddy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import app.units.unwrapResourceRef
import com.baidu.filmtool.android.painter.model.TzPadDoc
import logging.DebugLog
import java.io.File
import kotlin.math.max

/**
 * Draws a pad's background image and its text items.
 */
class PadDrawable(context: Context, val tzPadDoc: TzPadDoc) : Drawable() {

    /**
     * One child per item, in the same order as tzPadDoc.items, so setItemText indices address
     * items directly.
     */
    val children = ArrayList<TextLayoutDrawable>()

    val pad: TzPadDoc get() = tzPadDoc

    var insetBounds = Rect()

    init {
        for (scribbleItem in tzPadDoc.items) {
            children.add(TextLayoutDrawable(context, scribbleItem, this))
        }
    }

    override fun onBoundsChange(bounds: Rect?) {
        DebugLog.log("${PadDrawable::class.simpleName} | ${this.hashCode()} invoke onBoundsChange ${bounds?.toShortString()}")
        bounds ?: return
        // Copies the bounds so that insetting by 30 px per side leaves the drawable's own bounds
        // untouched.
        insetBounds = Rect(bounds)
        insetBounds.left += 30
        insetBounds.top += 30
        insetBounds.right -= 30
        insetBounds.bottom -= 30

        // Moves contentRect in place, so the Rect passed to updateContentRect changes too.
        // Example: bounds 0,0,1000,800 and content 0,0,600,400 give dx = dy = 200, which yields
        // 200,200,800,600.
        contentRect?.let {
            val dx = bounds.left + (bounds.width() - it.width()) / 2 - it.left
            val dy = bounds.top + (bounds.height() - it.height()) / 2 - it.top
            it.left += dx
            it.top += dy
            it.right += dx
            it.bottom += dy
        }

        // 计算图层背景位置
        contentRect?.let {
            DebugLog.log("bg: ${tzPadDoc.localAssetPath}/${tzPadDoc.background.unwrapResourceRef()}")
            if (tzPadDoc.background.isNotEmpty()) {
                imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                val path = tzPadDoc.localAssetPath + File.separator + tzPadDoc.background.unwrapResourceRef()
                val opt = BitmapFactory.Options()
                // This first pass reads only the image size, so the sample size can be chosen
                // before the full decode.
                opt.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, opt)
                val oW = opt.outWidth.toFloat()
                val oH = opt.outHeight.toFloat()
                val minW = contentRect!!.width() * 4f
                val minH = contentRect!!.height() * 4f
                // Downsamples only when the image exceeds four times the content size. Example:
                // content 600x400 gives limits of 2400x1600, and a 6000x3000 image gives
                // ceil(max(2.5, 1.875)) = 3.
                val scale = if (oW > minW || oH > minH) {
                    Math.ceil(max(oW / minW, oH / minH).toDouble()).toInt()
                } else {
                    1
                }
                opt.inJustDecodeBounds = false
                opt.inSampleSize = scale
                image = BitmapFactory.decodeFile(path, opt)
                // If decoding fails, image is null and a 1x1 size is used; draw then skips the
                // background because image is null.
                val picW = image?.width?.toFloat() ?: 1f
                val picH = image?.height?.toFloat() ?: 1f
                // Fits the whole picture inside contentRect and centres it. Example: 2000x1000
                // into 600x400 gives a ratio of 3.33 and a 600x300 rect, with 50 px of space above
                // and below.
                val ratio = max(picW / it.width(), picH / it.height())
                val rW = picW / ratio
                val rH = picH / ratio
                imageRect = RectF()
                imageRect!!.left = it.left + (it.width() - rW) / 2f
                imageRect!!.top = it.top + (it.height() - rH) / 2f
                imageRect!!.right = imageRect!!.left + rW
                imageRect!!.bottom = imageRect!!.top + rH
            }
        }

        for (child in children) {
            child.attachInsetBounds(insetBounds)
        }
    }

    fun updateContentRect(rect: Rect) {
        contentRect = rect
    }

    /**
     * Indices at or past children.size are ignored; layoutInMainThread is passed on to the child's
     * setTextAsync.
     */
    fun setItemText(index: Int, text: String, layoutInMainThread: Boolean) {
        if (index >= children.size) {
            return
        }
        children[index].setTextAsync(text, layoutInMainThread)
    }

    /**
     * When set, draw outlines the bounds in red and contentRect in yellow, recolouring this one
     * paint between the two.
     */
    var borderPaint: Paint? = null
    /**
     * Created only in onBoundsChange when a background is configured; draw paints the background
     * only while this is non-null.
     */
    var imagePaint: Paint? = null
    var contentRect: Rect? = null
    var imageRect: RectF? = null
    var image: Bitmap? = null

    override fun draw(canvas: Canvas) {
        DebugLog.log("${PadDrawable::class.simpleName} | ${this.hashCode()} invoke draw ${bounds.toShortString()}")
        val sc = canvas.save()

        borderPaint?.let {
            // 1. draw border
            it.color = Color.RED
            canvas.drawRect(bounds, it)
            // 2. draw content rect outline
            it.color = Color.YELLOW
            it.strokeWidth = 2f
            contentRect?.let { canvas.drawRect(it, borderPaint!!) }
        }

        // draw layer-2(background)
        imagePaint?.let {
            val pc = image
            val pr = imageRect
            if (pc != null && pr != null) {
                canvas.drawBitmap(pc, null, pr, it)
            }
        }

        // 3. draw children
        for (child in children) {
            child.draw(canvas)
        }

        canvas.restoreToCount(sc)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Only the children take the alpha, and setColorFilter likewise only reaches the children; the
     * background is drawn with its own paint unchanged.
     */
    override fun setAlpha(alpha: Int) {
        // delegate to children
        for (child in children) {
            child.setAlpha(alpha)
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // delegate to children
        for (child in children) {
            child.setColorFilter(colorFilter)
        }
    }
}
