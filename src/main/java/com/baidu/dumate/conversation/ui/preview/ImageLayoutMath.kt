/*
 * Computes the scale and pan offsets of an image inside a viewer of a given size. A zoom request
 * is clamped with clampBetween and, if it was clamped, moved around the pivot by scaleAroundPivot.
 * boundedTransform then centers content that fits or keeps it inside the view. fitScale and
 * fitCentered give the whole-image starting view, and computePanOffset splits a drag into what the
 * content absorbs and what is left over horizontally. The object holds no state.
 */
package com.baidu.dumate.conversation.ui.preview

internal object ImageLayoutMath {
    /**
     * Example: a requested scale of 6 with bounds 1 and 5 clamps to 5, so the pan is rescaled by
     * 5/6 around the pivot and the point under it stays put.
     */
    fun zoomedTransform(
        panX: Float,
        panY: Float,
        contentWidth: Int,
        contentHeight: Int,
        scale: Float,
        minScale: Float,
        maxScale: Float,
        viewWidth: Float,
        viewHeight: Float,
        pivotX: Float,
        pivotY: Float
    ): ViewerTransform = clampBetween(scale, minScale, maxScale).let { clamped ->
        val transform = when {
            clamped == scale -> ViewerTransform(clamped, panX, panY)
            else -> scaleAroundPivot(panX, panY, scale, clamped, pivotX, pivotY)
        }
        // Content is centered only when both axes fit; otherwise boundedTransform clamps each axis
        // on its own.
        val fitted = contentWidth * clamped <= viewWidth && contentHeight * clamped <= viewHeight
        boundedTransform(transform.offsetX, transform.offsetY, contentWidth, contentHeight, clamped, viewWidth, viewHeight, fitted)
    }

    fun centeredTransform(contentWidth: Int, contentHeight: Int, scale: Float, viewWidth: Float, viewHeight: Float) =
        ViewerTransform(scale, (viewWidth - contentWidth * scale) / 2f, (viewHeight - contentHeight * scale) / 2f)

    fun boundedTransform(offsetX: Float, offsetY: Float, contentWidth: Int, contentHeight: Int, scale: Float, viewWidth: Float, viewHeight: Float, fitted: Boolean) =
        when {
            fitted -> centeredTransform(contentWidth, contentHeight, scale, viewWidth, viewHeight)
            else -> {
                val contentW = contentWidth * scale
                val contentH = contentHeight * scale
                val boundedX = when {
                    // Content narrower than the view may sit anywhere inside it. Wider content
                    // must cover the view, so its offset stays between viewWidth - contentW and 0.
                    contentW <= viewWidth -> offsetX.coerceIn(0f, viewWidth - contentW)
                    else -> offsetX.coerceIn(viewWidth - contentW, 0f)
                }
                val boundedY = when {
                    contentH <= viewHeight -> offsetY.coerceIn(0f, viewHeight - contentH)
                    else -> offsetY.coerceIn(viewHeight - contentH, 0f)
                }
                ViewerTransform(scale, boundedX, boundedY)
            }
        }

    fun clampBetween(value: Float, a: Float, b: Float) = value.coerceIn(minOf(a, b), maxOf(a, b))

    fun clampScale(scale: Float, minScale: Float, maxScale: Float): Float =
        when {
            // Scales that are not finite or not positive fall back to minScale. Any other scale is
            // kept between the smaller bound divided by 50 and the larger bound times 50, e.g.
            // 0.02 to 250 for bounds 1 and 5.
            scale.isInfinite() || scale.isNaN() || scale <= 0f -> minScale
            else -> scale.coerceIn(minOf(minScale, maxScale) / 50f, maxOf(minScale, maxScale) * 50f)
        }

    fun restoreOrCenter(panX: Float, panY: Float, contentWidth: Int, contentHeight: Int, scale: Float, viewWidth: Float, viewHeight: Float) =
        when {
            // A pan that is not finite cannot be restored, so the content is centered at the given
            // scale.
            panX.isInfinite() || panX.isNaN() || panY.isInfinite() || panY.isNaN() ->
                centeredTransform(contentWidth, contentHeight, scale, viewWidth, viewHeight)
            else -> ViewerTransform(scale, panX, panY)
        }

    fun scaleAroundPivot(panX: Float, panY: Float, oldScale: Float, newScale: Float, pivotX: Float, pivotY: Float) =
        when {
            oldScale <= 0f || oldScale.isInfinite() || oldScale.isNaN() ||
                newScale.isInfinite() || newScale.isNaN() -> ViewerTransform(newScale, panX, panY)
            else -> {
                val ratio = newScale / oldScale
                // This keeps the content point under the pivot fixed: pivot 100, pan 0 and ratio 2
                // give a pan of -100.
                ViewerTransform(newScale, pivotX - (pivotX - panX) * ratio, pivotY - (pivotY - panY) * ratio)
            }
        }

    fun fitScale(contentWidth: Int, contentHeight: Int, viewWidth: Float, viewHeight: Float): Float =
        when {
            // Empty or unlaid-out sizes give 1. Otherwise the smaller axis ratio is used, e.g.
            // content 200x100 in a 400x400 view gives 2.
            contentWidth <= 0 || contentHeight <= 0 || viewWidth <= 0f || viewHeight <= 0f -> 1f
            else -> minOf(viewWidth / contentWidth, viewHeight / contentHeight)
        }

    fun fitCentered(contentWidth: Int, contentHeight: Int, viewWidth: Float, viewHeight: Float) =
        centeredTransform(contentWidth, contentHeight, fitScale(contentWidth, contentHeight, viewWidth, viewHeight), viewWidth, viewHeight)

    /**
     * A base of 0.2 gives 1 and a base of 0.5 gives 2.5.
     */
    fun maxScaleFor(baseScale: Float): Float = maxOf(baseScale * 5f, 1f)

    fun computePanOffset(dx: Float, dy: Float, offsetX: Float, offsetY: Float, contentWidth: Int, contentHeight: Int, scale: Float, viewWidth: Float, viewHeight: Float): PanSplit {
        val scaledW = contentWidth * scale
        val scaledH = contentHeight * scale
        // An axis absorbs drag only when the scaled content overflows the view. Otherwise it
        // consumes nothing.
        val conX = if (scaledW > viewWidth) {
            val target = (offsetX + dx).coerceIn(viewWidth - scaledW, 0f)
            target - offsetX
        } else 0f
        val conY = if (scaledH > viewHeight) {
            val target = (offsetY + dy).coerceIn(viewHeight - scaledH, 0f)
            target - offsetY
        } else 0f
        // This is the horizontal drag the content could not absorb. Example: with view 100,
        // scaledW 300, offsetX -190 and dx -30, the target clamps to -200, so conX is -10 and
        // spillX is -20.
        val spillX = dx - conX
        return PanSplit(conX, conY, spillX)
    }
}
