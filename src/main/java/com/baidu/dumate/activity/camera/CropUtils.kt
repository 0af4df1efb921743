package com.baidu.dumate.activity.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** Cutting a question out of a page, or marking every question on it, for the solve upload. */
object CropUtils {

    /** Image pixels per screen pixel, for an image [imageWidth] wide shown [areaWidthPx] wide. */
    fun computeScale(imageWidth: Int, areaWidthPx: Float): Float =
        if (areaWidthPx <= 0f) 1f else imageWidth / areaWidthPx

    /** The on-screen frame width (1dp) in image pixels. */
    fun computeStrokeWidth(density: Float, scale: Float): Float = 1f * density * scale

    /** The on-screen corner bracket length (10dp) in image pixels. */
    fun computeHandleSize(density: Float, scale: Float): Float = 10f * density * scale

    /** The box clipped to the bitmap; throws when nothing of it lies inside. */
    fun cropBitmap(source: Bitmap, selection: QuestionSelection): Bitmap {
        val left = selection.x.coerceIn(0, source.width)
        val top = selection.y.coerceIn(0, source.height)
        val right = (selection.x + selection.width).coerceIn(left, source.width)
        val bottom = (selection.y + selection.height).coerceIn(top, source.height)
        require(right > left && bottom > top) { "empty selection ${selection.qid}" }
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }

    /** A copy of the page with each box framed and its corners bracketed, as on screen. */
    fun drawSelectionMask(
        source: Bitmap,
        selections: List<QuestionSelection>,
        strokeWidthPx: Float,
        handleSizePx: Float,
    ): Bitmap {
        val out = source.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(out)
        val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = android.graphics.Color.WHITE
            strokeWidth = strokeWidthPx
        }
        val handle = Paint(frame).apply { strokeWidth = strokeWidthPx * 2f }
        selections.forEach { s ->
            val r = RectF(s.x.toFloat(), s.y.toFloat(), (s.x + s.width).toFloat(), (s.y + s.height).toFloat())
            canvas.drawRect(r, frame)
            val len = minOf(handleSizePx, r.width() / 2f, r.height() / 2f)
            for ((cx, dx) in listOf(r.left to 1f, r.right to -1f)) {
                for ((cy, dy) in listOf(r.top to 1f, r.bottom to -1f)) {
                    canvas.drawLine(cx, cy, cx + dx * len, cy, handle)
                    canvas.drawLine(cx, cy, cx, cy + dy * len, handle)
                }
            }
        }
        return out
    }
}
