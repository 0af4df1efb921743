package com.baidu.dumate.activity.camera.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Reads a picked image for the crop page: its size and EXIF orientation, an upright preview, and
 * an upright region of it at full quality. Crop rects are in upright pixels.
 */
object CropDecoder {

    /** [orientation] is the EXIF value (1 = upright); upright sides have it applied. */
    data class ImageMeta(
        val width: Int,
        val height: Int,
        val orientation: Int,
        val mimeType: String?,
    ) {
        private val transposed: Boolean get() = orientation in 5..8
        val uprightWidth: Int get() = if (transposed) height else width
        val uprightHeight: Int get() = if (transposed) width else height
    }

    /** Null when the Uri can't be opened or is not a decodable image. */
    fun probeImageMeta(context: Context, uri: Uri): ImageMeta? = runCatching {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val probe = resolver.openInputStream(uri) ?: return null
        probe.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val orientation = runCatching {
            resolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        }.getOrNull() ?: ExifInterface.ORIENTATION_NORMAL
        ImageMeta(bounds.outWidth, bounds.outHeight, orientation, bounds.outMimeType)
    }.getOrNull()

    private fun sampleFor(longSide: Int, target: Int): Int {
        var sample = 1
        while (longSide / (sample * 2) >= target) sample *= 2
        return sample
    }

    /** Turns a raw-orientation bitmap upright, recycling the input when a copy is made. */
    private fun upright(bitmap: Bitmap, orientation: Int): Bitmap {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.setRotate(90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.setRotate(-90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            else -> return bitmap
        }
        val out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (out != bitmap) bitmap.recycle()
        return out
    }

    private fun scaleDown(bitmap: Bitmap, maxSide: Int): Bitmap {
        val longest = max(bitmap.width, bitmap.height)
        if (longest <= maxSide) return bitmap
        val ratio = maxSide.toFloat() / longest
        val out = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * ratio).roundToInt().coerceAtLeast(1),
            (bitmap.height * ratio).roundToInt().coerceAtLeast(1),
            true,
        )
        if (out != bitmap) bitmap.recycle()
        return out
    }

    /** The whole image upright, sampled so its width is near (not below half of) [viewportWidth]. */
    fun decodePreview(context: Context, uri: Uri, meta: ImageMeta, viewportWidth: Int): Bitmap? {
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleFor(meta.uprightWidth, viewportWidth.coerceAtLeast(1))
        }
        val raw = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: return null
        return upright(raw, meta.orientation)
    }

    /** The upright [rect] of the image, its longer side at most [maxSide]; null when it can't be read. */
    fun decodeCropped(context: Context, uri: Uri, meta: ImageMeta, rect: CropRect, maxSide: Int): Bitmap? = runCatching {
        val source = CropGeometry.transformRect(rect, meta.width, meta.height, meta.orientation)
        val region = Rect(
            source.left.coerceIn(0, meta.width),
            source.top.coerceIn(0, meta.height),
            source.right.coerceIn(0, meta.width),
            source.bottom.coerceIn(0, meta.height),
        )
        if (region.isEmpty) throw IOException("empty crop region")
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleFor(max(region.width(), region.height()), maxSide)
        }
        val raw = context.contentResolver.openInputStream(uri)?.use { input ->
            @Suppress("DEPRECATION")
            val decoder = BitmapRegionDecoder.newInstance(input, false) ?: throw IOException("region decoder unavailable")
            try {
                decoder.decodeRegion(region, options)
            } finally {
                decoder.recycle()
            }
        } ?: throw IOException("cannot open $uri")
        scaleDown(upright(raw, meta.orientation), maxSide)
    }.getOrNull()
}
