package com.baidu.dumate.widget

import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import java.util.UUID

/**
 * Upload state of one attachment in the input bar: BOS upload, then the server-side parse
 * (FileUploadRequest). Only SUCCESS items are sent or kept in the draft.
 */
enum class AttachmentState {
    UPLOADING,
    PARSING,
    SUCCESS,
    UPLOAD_FAILED,
    PARSE_FAILED;

    fun isInProgress(): Boolean = this == UPLOADING || this == PARSING

    fun isFailed(): Boolean = this == UPLOAD_FAILED || this == PARSE_FAILED
}

/**
 * Where an attachment lives remotely. bosUrl/objectKey come from the BOS upload, fileUrl from
 * the parse step; openPath/bosPath describe a file that is already remote (recommended queries).
 */
class AttachmentData(
    var bosUrl: String? = null,
    var objectKey: String? = null,
    var bosObjectId: String? = null,
    var openPath: String? = null,
    var bosPath: String? = null,
) {
    /** The file path the parse step returns. */
    var fileUrl: String? = null

    /** The path a prompt's file part points at: the parsed file, else the remote open path. */
    val path: String?
        get() = fileUrl ?: openPath

    /** Preview URL sent with the file part (none is kept locally). */
    val preview: String? = null

    /** The BOS upload result, null until the upload to BOS finished. */
    fun uploadResult(): String? = bosUrl
}

/** An image or file in the input bar; the uploader and the retry handler work on either kind. */
interface Attachment {
    val id: String
    val uri: Uri
    var state: AttachmentState
    var progress: Int
    val upload: AttachmentData

    /** The file extension without the dot, used for the BOS object name and previews. */
    fun getExtension(resolver: ContentResolver): String
}

/** A picked image or video. */
class AttachmentItem(
    override val id: String = UUID.randomUUID().toString(),
    override val uri: Uri,
    val isVideo: Boolean = false,
    val name: String = "",
    override var state: AttachmentState = AttachmentState.UPLOADING,
    override var progress: Int = 0,
    override val upload: AttachmentData = AttachmentData(),
) : Attachment {
    val fileName: String
        get() = name

    override fun getExtension(resolver: ContentResolver): String {
        val mime = runCatching { resolver.getType(uri) }.getOrNull()
        return mime?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: name.substringAfterLast('.', "").ifEmpty { null }
            ?: if (isVideo) "mp4" else "jpg"
    }
}

/** A picked or pasted file (any type); pastedText marks a long paste saved as .txt. */
class FileAttachmentItem(
    override val id: String = UUID.randomUUID().toString(),
    val fileUri: Uri,
    val fileName: String,
    val fileSize: Long = 0L,
    val artifactId: String? = null,
    val pastedText: Boolean = false,
    override var state: AttachmentState = AttachmentState.UPLOADING,
    override var progress: Int = 0,
    override val upload: AttachmentData = AttachmentData(),
) : Attachment {
    override val uri: Uri
        get() = fileUri

    override fun getExtension(resolver: ContentResolver): String {
        val fromName = fileName.substringAfterLast('.', "")
        if (fromName.isNotEmpty()) return fromName
        val mime = runCatching { resolver.getType(uri) }.getOrNull()
        return mime?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "bin"
    }
}

/** The names the H5 delegate uses for the same two kinds. */
typealias ImageAttachment = AttachmentItem
typealias FileAttachment = FileAttachmentItem
