package com.baidu.dumate.conversation.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.util.UUID

/**
 * Re-encodes large images as JPEG in the cache before upload. Anything that is not a still image,
 * or fails to decode, is returned unchanged.
 */
object ImageCompressor {

    /** Images up to this size are uploaded as they are by [compressIfNeeded]. */
    private const val COMPRESS_THRESHOLD = 2L * 1024 * 1024
    private const val MAX_SIDE = 2048
    private const val QUALITY = 85

    fun compressIfNeeded(context: Context, uri: Uri): Uri {
        if (!isCompressible(context, uri)) return uri
        val size = ContentUriReader.getFileInfo(context.contentResolver, uri).size
        if (size in 1..COMPRESS_THRESHOLD) return uri
        return compress(context, uri)
    }

    fun compress(context: Context, uri: Uri): Uri {
        if (!isCompressible(context, uri)) return uri
        return runCatching {
            val resolver = context.contentResolver
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return uri
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return uri
            val dir = File(context.cacheDir, "compressed_images").apply { mkdirs() }
            val out = File(dir, "${UUID.randomUUID()}.jpg")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            bitmap.recycle()
            Uri.fromFile(out)
        }.getOrDefault(uri)
    }

    /** Still images only: GIFs would lose their animation. */
    private fun isCompressible(context: Context, uri: Uri): Boolean {
        val mime = runCatching { context.contentResolver.getType(uri) }.getOrNull()
            ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            )
        return mime != null && mime.startsWith("image/") && mime != "image/gif"
    }
}
