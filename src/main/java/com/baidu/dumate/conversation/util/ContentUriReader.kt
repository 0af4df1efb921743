package com.baidu.dumate.conversation.util

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.FileAttachmentItem
import java.io.File
import java.util.Locale

/** Reads name and size of picked content and applies the attachment size limits. */
object ContentUriReader {

    /** Images may be up to 20 MB, any other file up to 100 MB. */
    private const val MAX_IMAGE_SIZE = 20L * 1024 * 1024
    private const val MAX_FILE_SIZE = 100L * 1024 * 1024
    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "heic", "heif", "gif", "bmp")

    data class FileInfo(val name: String, val size: Long)

    /** Name and size from the provider; a file: URI is read from disk. Unknown values are "" and 0. */
    fun getFileInfo(resolver: ContentResolver, uri: Uri): FileInfo {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            val file = File(uri.path.orEmpty())
            return FileInfo(file.name, file.length())
        }
        var name: String? = null
        var size = 0L
        runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                ?.use { c ->
                    if (c.moveToFirst()) {
                        val nameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        val sizeIdx = c.getColumnIndex(OpenableColumns.SIZE)
                        if (nameIdx >= 0) name = c.getString(nameIdx)
                        if (sizeIdx >= 0 && !c.isNull(sizeIdx)) size = c.getLong(sizeIdx)
                    }
                }
        }
        return FileInfo(name ?: uri.lastPathSegment.orEmpty(), size)
    }

    fun isSizeExceeded(name: String, size: Long): Boolean {
        val ext = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
        val limit = if (ext in IMAGE_EXTENSIONS) MAX_IMAGE_SIZE else MAX_FILE_SIZE
        return size > limit
    }

    fun getOversizeMessage(name: String): String {
        val ext = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
        val limitMb = (if (ext in IMAGE_EXTENSIONS) MAX_IMAGE_SIZE else MAX_FILE_SIZE) / (1024 * 1024)
        return "$name 超过 ${limitMb}MB，无法上传"
    }

    /** A file item is judged by its own name and size; an image by what the provider reports. */
    fun isTooLarge(resolver: ContentResolver, item: Attachment): Boolean {
        if (item is FileAttachmentItem && item.fileSize > 0) return isSizeExceeded(item.fileName, item.fileSize)
        val info = getFileInfo(resolver, item.uri)
        val name = info.name.ifEmpty { item.id + "." + item.getExtension(resolver) }
        return isSizeExceeded(name, info.size)
    }
}
