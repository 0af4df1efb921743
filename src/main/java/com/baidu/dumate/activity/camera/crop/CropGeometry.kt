/*
 * Stateless geometry helpers for a crop view. They scale an image to fit or fill a view, clamp pan
 * offsets, soften over-drag with rubber-band limits, remap rects through EXIF orientations, and
 * turn a view transform back into an image pixel rect. An ImageTransform pairs a scale with the
 * offset of the image's top-left in view coordinates. makeClampedTransform builds such transforms,
 * and getVisibleRect inverts them into a CropRect.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.exifinterface.media.ExifInterface
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal object CropGeometry {
    /**
     * When max is below min, the upper bound collapses to min, so the result is min instead of
     * coerceIn throwing.
     */
    fun clampToRange(value: Float, min: Float, max: Float): Float {
        val upper = maxOf(min, max)
        return value.coerceIn(min, upper)
    }

    /**
     * Values inside the range pass through. Beyond a bound, the excess is damped by
     * combineHarmonic, so the result tends toward the bound plus the stiffness but never reaches
     * it.
     */
    fun applyEdgeResistance(value: Float, min: Float, max: Float): Float {
        val lower = minOf(min, max)
        val upper = maxOf(min, max)
        if (value in lower..upper) {
            return value
        }

        return if (value > upper) {
            val overshoot = value - upper
            // Example: upper 100 and value 150 give overshoot 50 and stiffness 25, so the result
            // is 100 + 1250/75 ≈ 116.7.
            val stiffness = upper * 0.25f
            upper + combineHarmonic(overshoot, stiffness)
        } else {
            val undershoot = lower - value
            // This stiffness is one fifth of lower, so a lower bound of 0 gives no stretch and
            // returns exactly 0.
            val stiffness = lower - lower / 1.25f
            lower - combineHarmonic(undershoot, stiffness)
        }
    }

    fun applyRubberBand(value: Float, min: Float, max: Float, stiffness: Float): Float {
        // A non-positive stiffness means no stretch, so this falls back to a hard clamp.
        if (stiffness <= 0f) {
            return clampToRange(value, min, max)
        }
        val lower = minOf(min, max)
        val upper = maxOf(min, max)
        return when {
            value in lower..upper -> value
            value > upper -> upper + combineHarmonic(value - upper, stiffness)
            else -> lower - combineHarmonic(lower - value, stiffness)
        }
    }

    fun computeScaleForRect(rect: CropRect, targetSize: Int): Float {
        // The longest side maps to targetSize, so a 1536 by 1024 rect with target 768 gives 0.5.
        // Empty rects give 1.
        val pixels = maxOf(rect.width, rect.height)
        return if (pixels <= 0) 1f else targetSize.toFloat() / pixels.toFloat()
    }

    fun getFitScale(
        imageWidth: Int,
        imageHeight: Int,
        viewWidth: Float,
        viewHeight: Float,
    ): Float {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return 1f
        }
        // Taking the smaller ratio keeps the whole image inside the view.
        return min(viewWidth / imageWidth, viewHeight / imageHeight)
    }

    fun getFillScale(
        imageWidth: Int,
        imageHeight: Int,
        viewWidth: Float,
        viewHeight: Float,
    ): Float {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return 1f
        }
        // Taking the larger ratio makes the image cover the view, and the other axis overflows.
        return max(viewWidth / imageWidth, viewHeight / imageHeight)
    }

    fun makeClampedTransform(
        offsetX: Float,
        offsetY: Float,
        imageWidth: Int,
        imageHeight: Int,
        scale: Float,
        viewWidth: Float,
        viewHeight: Float,
    ): ImageTransform {
        val targetWidth = imageWidth * scale
        val targetHeight = imageHeight * scale
        // A scaled image narrower than the view stays fully inside it. A wider one must cover it,
        // so the offset runs from view minus image up to 0. For example, image 1000 at scale 0.5
        // in a 400 view allows offsets from -100 to 0.
        val clampedX = if (targetWidth <= viewWidth) {
            offsetX.coerceIn(0f, viewWidth - targetWidth)
        } else {
            offsetX.coerceIn(viewWidth - targetWidth, 0f)
        }
        val clampedY = if (targetHeight <= viewHeight) {
            offsetY.coerceIn(0f, viewHeight - targetHeight)
        } else {
            offsetY.coerceIn(viewHeight - targetHeight, 0f)
        }
        return ImageTransform(scale, clampedX, clampedY)
    }

    fun fitTransform(
        imageWidth: Int,
        imageHeight: Int,
        viewWidth: Float,
        viewHeight: Float,
    ): ImageTransform {
        // This uses the fill scale, so the image covers the view, and the zero offsets anchor it
        // at the top-left.
        val scale = getFillScale(imageWidth, imageHeight, viewWidth, viewHeight)
        return makeClampedTransform(0f, 0f, imageWidth, imageHeight, scale, viewWidth, viewHeight)
    }

    fun computeScale(longestSidePx: Float, baseScale: Float, backendMaxPixels: Int = 768): Float {
        // The result is never below baseScale. It is raised so that the longest side divided by
        // the scale stays within backendMaxPixels: 1536 px with 768 gives 2.
        return if (backendMaxPixels <= 0) baseScale else maxOf(baseScale, longestSidePx / backendMaxPixels)
    }

    fun combineHarmonic(value: Float, stiffness: Float): Float {
        // The result is below both inputs and tends toward stiffness as value grows. For example,
        // 50 and 25 give 16.7.
        return (value * stiffness) / (value + stiffness)
    }

    // Maps a rect through an EXIF-style orientation (2..8); other values return it unchanged.
    fun transformRect(rect: CropRect, width: Int, height: Int, orientation: Int): CropRect {
        return when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> CropRect(width - rect.right, rect.top, rect.width, rect.height)
            ExifInterface.ORIENTATION_ROTATE_180 -> CropRect(width - rect.right, height - rect.bottom, rect.width, rect.height)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> CropRect(rect.left, height - rect.bottom, rect.width, rect.height)
            ExifInterface.ORIENTATION_TRANSPOSE -> CropRect(rect.top, rect.left, rect.height, rect.width)
            // Example: top 20, right 40 and height 100 give left 20 and top 60, with width and
            // height swapped.
            ExifInterface.ORIENTATION_ROTATE_90 -> CropRect(rect.top, height - rect.right, rect.height, rect.width)
            ExifInterface.ORIENTATION_TRANSVERSE -> CropRect(width - rect.bottom, height - rect.right, rect.height, rect.width)
            ExifInterface.ORIENTATION_ROTATE_270 -> CropRect(width - rect.bottom, rect.left, rect.height, rect.width)
            else -> rect
        }
    }

    /**
     * The upright source rect under a crop box of boxWidth by boxHeight, for an image drawn at
     * scale with its top-left at (translationX, translationY) from the box's top-left.
     */
    fun getSourceCropRect(
        imageWidth: Int,
        imageHeight: Int,
        boxWidth: Float,
        boxHeight: Float,
        scale: Float,
        translationX: Float,
        translationY: Float,
    ): CropRect = getVisibleRect(ImageTransform(scale, translationX, translationY), imageWidth, imageHeight, boxWidth, boxHeight)

    fun getVisibleRect(
        transform: ImageTransform,
        imageWidth: Int,
        imageHeight: Int,
        viewWidth: Float,
        viewHeight: Float,
    ): CropRect {
        // A non-positive scale is treated as 1 to avoid dividing by zero or flipping the rect.
        val scale = if (transform.scale <= 0f) 1f else transform.scale
        // The view origin maps to image pixel -offset/scale, and left and top are kept inside the
        // image.
        val left = (-transform.offsetX / scale).roundToInt().coerceIn(0, max(0, imageWidth - 1))
        val top = (-transform.offsetY / scale).roundToInt().coerceIn(0, max(0, imageHeight - 1))
        // Right and bottom are at least one past left and top, so the rect is never empty.
        // Example: offsetX -100, scale 0.5, view 400 and image 1000 give left 200, right 1000 and
        // width 800.
        val right = ((-transform.offsetX + viewWidth) / scale).roundToInt().coerceIn(left + 1, imageWidth)
        val bottom = ((-transform.offsetY + viewHeight) / scale).roundToInt().coerceIn(top + 1, imageHeight)

        return CropRect(left, top, right - left, bottom - top)
    }
}
