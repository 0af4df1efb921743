package com.baidu.dumate.activity.camera

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Decoding, rotating and writing of the camera's images: captured files, picked Uris and the
 * composed solve image.
 */
object CameraImageHelper {

    /** [galleryUri] is the system-gallery copy, when one was written. */
    data class SaveResult(val galleryUri: Uri?)

    /** Sizes are of the rotated source ([sourceWidth]) and of the composed upload image. */
    data class ComposeResult(
        val bitmap: Bitmap,
        val success: Boolean,
        val subMode: SolveSubMode,
        val options: List<QuestionSelection>,
        val sourceWidth: Int,
        val sourceHeight: Int,
        val uploadWidth: Int,
        val uploadHeight: Int,
    )

    /** Power-of-two sample size that brings the longer side to at most [maxSide]. */
    private fun sampleSize(width: Int, height: Int, maxSide: Int): Int {
        var sample = 1
        while (max(width, height) / (sample * 2) >= maxSide) sample *= 2
        return sample
    }

    /** Scales down (never up) so the longer side is at most [maxSide]. */
    private fun scaleToMax(bitmap: Bitmap, maxSide: Int): Bitmap {
        val longest = max(bitmap.width, bitmap.height)
        if (longest <= maxSide) return bitmap
        val ratio = maxSide.toFloat() / longest
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * ratio).roundToInt().coerceAtLeast(1),
            (bitmap.height * ratio).roundToInt().coerceAtLeast(1),
            true,
        )
        if (scaled != bitmap) bitmap.recycle()
        return scaled
    }

    /** Sampled decode of [file]; null when it is not an image. */
    fun decodeSampledFile(file: File, maxSide: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSide)
        }
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    /** As [decodeSampledFile], then scaled so the longer side is exactly at most [maxSide]. */
    fun decodeScaledFile(file: File, maxSide: Int): Bitmap? =
        decodeSampledFile(file, maxSide)?.let { scaleToMax(it, maxSide) }

    /** Decodes a content or file Uri scaled to at most [maxSide]; null when it is unreadable. */
    fun decodeUriScaled(context: Context, uri: Uri, maxSide: Int): Bitmap? {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val probe = resolver.openInputStream(uri) ?: return null
        probe.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSide)
        }
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        return bitmap?.let { scaleToMax(it, maxSide) }
    }

    /** Byte copy of [source] to [target]; false on any failure. */
    fun copyUri(context: Context, source: Uri, target: Uri): Boolean = runCatching {
        val resolver = context.contentResolver
        val input = resolver.openInputStream(source) ?: return false
        input.use { inp ->
            val out = resolver.openOutputStream(target) ?: return false
            out.use { inp.copyTo(it) }
        }
        true
    }.getOrDefault(false)

    /** Writes [bitmap] to [target] as JPEG; false when the target can't be opened or written. */
    fun compressBitmapToUri(context: Context, bitmap: Bitmap, target: Uri): Boolean {
        val out = context.contentResolver.openOutputStream(target) ?: return false
        return out.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Decodes [source] (longer side at most 2048) and writes it to [target] as JPEG. */
    fun compressUriToUri(context: Context, source: Uri, target: Uri): Boolean {
        val bitmap = decodeUriScaled(context, source, 2048) ?: return false
        return try {
            compressBitmapToUri(context, bitmap, target)
        } finally {
            bitmap.recycle()
        }
    }

    /** Returns [bitmap] itself for a multiple of 360 degrees, else a rotated copy. */
    fun rotateBitmapByDegrees(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun decodeRotated(file: File, degrees: Int): Bitmap {
        val bitmap = decodeSampledFile(file, 4096) ?: throw IOException("decode failed: ${file.name}")
        val rotated = rotateBitmapByDegrees(bitmap, degrees)
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }

    private fun insertIntoGallery(context: Context, bitmap: Bitmap): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: return null
        return if (compressBitmapToUri(context, bitmap, uri)) uri else null
    }

    /**
     * Writes the rotated [sourceFile] to [target] and a copy to the gallery. Throws when [target]
     * can't be written; a failed gallery copy only leaves [SaveResult.galleryUri] null.
     */
    fun saveWithGallery(context: Context, sourceFile: File, degrees: Int, target: Uri): SaveResult {
        val bitmap = decodeRotated(sourceFile, degrees)
        try {
            if (!compressBitmapToUri(context, bitmap, target)) throw IOException("write failed: $target")
            return SaveResult(runCatching { insertIntoGallery(context, bitmap) }.getOrNull())
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Saves the reviewed photo turned by its rotation: to [target] when the caller gave one, else to
     * the gallery, whose Uri is returned. Throws when nothing could be written.
     */
    fun savePhoto(context: Context, sourceFile: File, review: CaptureState.ReviewState, target: Uri?): SaveResult {
        val bitmap = decodeRotated(sourceFile, review.rotationDegrees)
        try {
            if (target != null) {
                if (!compressBitmapToUri(context, bitmap, target)) throw IOException("write failed: $target")
                return SaveResult(null)
            }
            return SaveResult(insertIntoGallery(context, bitmap) ?: throw IOException("gallery insert failed"))
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Turns [bitmap] and the boxes in [options] (given in the bitmap's own coordinates) by
     * [degrees], then crops to the first box (SINGLE) or draws every box onto the page (FULL_PAGE).
     */
    fun composeResultBitmap(
        bitmap: Bitmap,
        degrees: Int,
        options: List<QuestionSelection>,
        areaWidthPx: Float,
        subMode: SolveSubMode,
        density: Float,
    ): ComposeResult {
        val rotated = rotateBitmapByDegrees(bitmap, degrees)
        val boxes = options.map {
            CropGeometry.rotateSelection(it, imageWidth = bitmap.width, imageHeight = bitmap.height, degrees = degrees)
        }
        val scale = CropUtils.computeScale(rotated.width, areaWidthPx)
        val composed = when (subMode) {
            SolveSubMode.SINGLE -> CropUtils.cropBitmap(
                rotated,
                boxes.firstOrNull() ?: throw IOException("单题模式无圈选框"),
            )
            SolveSubMode.FULL_PAGE -> CropUtils.drawSelectionMask(
                source = rotated,
                selections = boxes,
                strokeWidthPx = CropUtils.computeStrokeWidth(density, scale),
                handleSizePx = CropUtils.computeHandleSize(density, scale),
            )
        }
        return ComposeResult(
            bitmap = composed,
            success = true,
            subMode = subMode,
            options = boxes,
            sourceWidth = rotated.width,
            sourceHeight = rotated.height,
            uploadWidth = composed.width,
            uploadHeight = composed.height,
        )
    }
}
