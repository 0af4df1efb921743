package com.baidu.dumate.widget

import android.webkit.MimeTypeMap
import java.util.Locale

/** File-name helpers for attachment chips, previews and artifact menus. */
object FileNameFormatter {

    private val OFFICE_EXTENSIONS = setOf("doc", "docx", "xls", "xlsx", "ppt", "pptx")
    private val TEXT_EXTENSIONS = setOf("txt", "md", "markdown", "csv", "json", "html", "htm")
    private val PREVIEW_EXTENSIONS = OFFICE_EXTENSIONS + TEXT_EXTENSIONS + setOf("pdf")

    /** The extension without the dot, lower case; an explicit one wins over the name's. */
    private fun extensionOf(fileName: String?, extension: String? = null): String =
        (extension?.takeIf { it.isNotEmpty() } ?: fileName.orEmpty().substringAfterLast('.', ""))
            .lowercase(Locale.ROOT)

    /** 1023 -> "1023 B", 1536 -> "1.5 KB", 1572864 -> "1.5 MB". */
    fun formatSize(size: Long): String {
        if (size < 1024) return "$size B"
        val kb = size / 1024.0
        if (kb < 1024) return String.format(Locale.ROOT, "%.1f KB", kb)
        val mb = kb / 1024.0
        if (mb < 1024) return String.format(Locale.ROOT, "%.1f MB", mb)
        return String.format(Locale.ROOT, "%.1f GB", mb / 1024.0)
    }

    /** The MIME type for the name's extension, or null when unknown. */
    fun getMimeType(fileName: String): String? {
        val ext = extensionOf(fileName)
        if (ext.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: if (ext == "md" || ext == "markdown") "text/markdown" else null
    }

    fun mimeTypeOf(fileName: String): String? = getMimeType(fileName)

    /** Like [getMimeType], falling back to a generic binary type. */
    fun guessMimeType(fileName: String): String = getMimeType(fileName) ?: "application/octet-stream"

    fun isPreviewable(fileName: String): Boolean = extensionOf(fileName) in PREVIEW_EXTENSIONS

    fun isOfficeFile(fileName: String?, extension: String?): Boolean =
        extensionOf(fileName, extension) in OFFICE_EXTENSIONS

    /** Office documents and text-like files can be edited. */
    fun isEditable(fileName: String?, extension: String?): Boolean {
        val ext = extensionOf(fileName, extension)
        return ext in OFFICE_EXTENSIONS || ext in TEXT_EXTENSIONS
    }

    /** Office documents open for editing on the PC. */
    fun isEditableOnPc(fileName: String?, extension: String?): Boolean = isOfficeFile(fileName, extension)
}
