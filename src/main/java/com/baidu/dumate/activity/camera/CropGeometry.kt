package com.baidu.dumate.activity.camera

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Geometry of the solve screen's question boxes: image pixels to view pixels and back, hit
 * testing and resizing of the active box, rotation and normalisation for the upload.
 */
object CropGeometry {

    /** a / b, or 0 when b is 0 (an image not yet measured). */
    fun safeDivide(a: Float, b: Int): Float = if (b == 0) 0f else a / b

    fun selectionToRect(selection: QuestionSelection, imageWidth: Int, imageHeight: Int, scale: Float): ViewRect {
        val left = selection.x.coerceIn(0, imageWidth) * scale
        val top = selection.y.coerceIn(0, imageHeight) * scale
        val right = (selection.x + selection.width).coerceIn(0, imageWidth) * scale
        val bottom = (selection.y + selection.height).coerceIn(0, imageHeight) * scale
        return ViewRect(left, top, right, bottom)
    }

    /** The inverse of [selectionToRect], rounded to whole image pixels inside the image. */
    fun rectToSelection(rect: ViewRect, qid: Int, imageWidth: Int, imageHeight: Int, scale: Float): QuestionSelection {
        if (scale <= 0f) return QuestionSelection(qid, 0, 0, 0, 0)
        val left = (rect.left / scale).roundToInt().coerceIn(0, imageWidth)
        val top = (rect.top / scale).roundToInt().coerceIn(0, imageHeight)
        val right = (rect.right / scale).roundToInt().coerceIn(left, imageWidth)
        val bottom = (rect.bottom / scale).roundToInt().coerceIn(top, imageHeight)
        return QuestionSelection(qid, left, top, right - left, bottom - top)
    }

    /** Grows [rect] by [inflate] on every side, kept inside 0..maxWidth by 0..maxHeight. */
    fun expandRect(rect: ViewRect, inflate: Float, maxWidth: Float, maxHeight: Float): ViewRect =
        ViewRect(
            (rect.left - inflate).coerceAtLeast(0f),
            (rect.top - inflate).coerceAtLeast(0f),
            (rect.right + inflate).coerceAtMost(maxWidth),
            (rect.bottom + inflate).coerceAtMost(maxHeight),
        )

    /** Index of the first rect containing (x, y), or -1. */
    fun findRectAt(rects: List<ViewRect>, x: Float, y: Float): Int =
        rects.indexOfFirst { x >= it.left && x <= it.right && y >= it.top && y <= it.bottom }

    /**
     * The zone of [rect] under (x, y), or null. Handle halves shrink so a move area of at least
     * [moveZoneMin] stays in the middle, and the shrunk part reaches outside the rect instead;
     * corners win over edges, edges over the inside.
     */
    fun hitTestZone(x: Float, y: Float, rect: ViewRect, cornerHalf: Float, edgeHalf: Float, moveZoneMin: Float): DragZone? {
        val safeW = ((rect.width - moveZoneMin) / 2f).coerceAtLeast(0f)
        val safeH = ((rect.height - moveZoneMin) / 2f).coerceAtLeast(0f)
        val cornerIn = minOf(cornerHalf, safeW) to minOf(cornerHalf, safeH)
        val cornerOut = (cornerHalf * 2f - cornerIn.first) to (cornerHalf * 2f - cornerIn.second)
        val edgeIn = minOf(edgeHalf, safeW) to minOf(edgeHalf, safeH)
        val edgeOut = (edgeHalf * 2f - edgeIn.first) to (edgeHalf * 2f - edgeIn.second)
        val nearLeft = x >= rect.left - cornerOut.first && x <= rect.left + cornerIn.first
        val nearRight = x >= rect.right - cornerIn.first && x <= rect.right + cornerOut.first
        val nearTop = y >= rect.top - cornerOut.second && y <= rect.top + cornerIn.second
        val nearBottom = y >= rect.bottom - cornerIn.second && y <= rect.bottom + cornerOut.second
        when {
            nearLeft && nearTop -> return DragZone.TOP_LEFT
            nearRight && nearTop -> return DragZone.TOP_RIGHT
            nearLeft && nearBottom -> return DragZone.BOTTOM_LEFT
            nearRight && nearBottom -> return DragZone.BOTTOM_RIGHT
        }
        val insideX = x >= rect.left && x <= rect.right
        val insideY = y >= rect.top && y <= rect.bottom
        return when {
            insideX && y >= rect.top - edgeOut.second && y <= rect.top + edgeIn.second -> DragZone.TOP
            insideX && y >= rect.bottom - edgeIn.second && y <= rect.bottom + edgeOut.second -> DragZone.BOTTOM
            insideY && x >= rect.left - edgeOut.first && x <= rect.left + edgeIn.first -> DragZone.LEFT
            insideY && x >= rect.right - edgeIn.first && x <= rect.right + edgeOut.first -> DragZone.RIGHT
            insideX && insideY -> DragZone.MOVE
            else -> null
        }
    }

    /**
     * Applies a drag of (dx, dy) to the grabbed [zone]: MOVE shifts the box inside the bounds, the
     * others move their sides, never past the bounds nor below minWidth by minHeight.
     */
    fun resizeRect(
        rect: ViewRect,
        zone: DragZone,
        dx: Float,
        dy: Float,
        maxWidth: Float,
        maxHeight: Float,
        minWidth: Float,
        minHeight: Float,
    ): ViewRect {
        if (zone == DragZone.MOVE) {
            val mx = dx.coerceIn(-rect.left, maxWidth - rect.right)
            val my = dy.coerceIn(-rect.top, maxHeight - rect.bottom)
            return ViewRect(rect.left + mx, rect.top + my, rect.right + mx, rect.bottom + my)
        }
        var left = rect.left
        var top = rect.top
        var right = rect.right
        var bottom = rect.bottom
        if (zone == DragZone.LEFT || zone == DragZone.TOP_LEFT || zone == DragZone.BOTTOM_LEFT) {
            left = (left + dx).coerceIn(0f, maxOf(0f, right - minWidth))
        }
        if (zone == DragZone.RIGHT || zone == DragZone.TOP_RIGHT || zone == DragZone.BOTTOM_RIGHT) {
            right = (right + dx).coerceIn(minOf(maxWidth, left + minWidth), maxWidth)
        }
        if (zone == DragZone.TOP || zone == DragZone.TOP_LEFT || zone == DragZone.TOP_RIGHT) {
            top = (top + dy).coerceIn(0f, maxOf(0f, bottom - minHeight))
        }
        if (zone == DragZone.BOTTOM || zone == DragZone.BOTTOM_LEFT || zone == DragZone.BOTTOM_RIGHT) {
            bottom = (bottom + dy).coerceIn(minOf(maxHeight, top + minHeight), maxHeight)
        }
        return ViewRect(left, top, right, bottom)
    }

    /** The box whose centre lies closest to the middle of an image [imageHeight] tall. */
    fun nearestSelection(selections: List<QuestionSelection>, imageHeight: Int): QuestionSelection? =
        selections.minByOrNull { abs(it.y + it.height / 2f - imageHeight / 2f) }

    /** Turns a box of an imageWidth by imageHeight image clockwise by [degrees] (a multiple of 90). */
    fun rotateSelection(selection: QuestionSelection, imageWidth: Int, imageHeight: Int, degrees: Int): QuestionSelection =
        with(selection) {
            when (((degrees % 360) + 360) % 360) {
                90 -> copy(x = imageHeight - y - height, y = x, width = height, height = width)
                180 -> copy(x = imageWidth - x - width, y = imageHeight - y - height)
                270 -> copy(x = y, y = imageWidth - x - width, width = height, height = width)
                else -> this
            }
        }

    /** The box as fractions of the image size. */
    fun normalizeSelection(selection: QuestionSelection, imageWidth: Int, imageHeight: Int): NormalizedBox {
        val w = imageWidth.coerceAtLeast(1).toFloat()
        val h = imageHeight.coerceAtLeast(1).toFloat()
        return NormalizedBox(selection.x / w, selection.y / h, selection.width / w, selection.height / h)
    }
}

fun QuestionSelection.toQuestionBox(): QuestionBox = QuestionBox(qid, x, y, width, height)

fun NormalizedBox.toNormalizedBoxParcel(): NormalizedBoxParcel = NormalizedBoxParcel(x, y, w, h)
