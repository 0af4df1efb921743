/*
 * Turns three kinds of input into attachments in the input view and hands each one to an
 * AttachmentUploader: long pasted text saved as a cache file, files from a picker, and dropped
 * files. Disk and compression work runs on Dispatchers.IO inside the caller's scope, and the view
 * is updated only after withContext returns. Size limits apply only outside remote-control mode,
 * and ChatSceneStore is read again at each check. The companion builds request file parts from
 * attachments whose upload succeeded.
 */
package com.baidu.dumate.conversation.input

import android.content.Context
import android.net.Uri
import chat.ChatSceneStore
import com.baidu.dumate.conversation.util.AttachmentUploader
import com.baidu.dumate.conversation.util.ContentUriReader
import com.baidu.dumate.conversation.util.ImageCompressor
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.AttachmentState
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.FileAttachmentItem
import com.baidu.dumate.widget.FileNameFormatter
import com.baidu.tzeditor.base.utils.TzFileProvider
import com.baidu.tzeditor.base.utils.ToastUtils
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * getSessionId and isActive are not stored here; they go straight to the uploader.
 */
class AttachmentController(
    private val context: Context,
    private val inputView: DuMateInputView,
    private val scope: CoroutineScope,
    getSessionId: () -> String?,
    isActive: () -> Boolean
) {
    /**
     * shouldLimitSize is a lambda, so the remote-control state is read each time the uploader checks it,
     * not once here.
     */
    private val attachmentManager = AttachmentUploader(
        contentResolver = context.contentResolver,
        scope = scope,
        getSessionId = getSessionId,
        getInputView = { inputView },
        isActive = isActive,
        shouldLimitSize = { !ChatSceneStore.isRemoteControl }
    )

    fun saveTextAsAttachment(fileName: String, content: String, onComplete: (Boolean) -> Unit) {
        // The file-count limit is checked before any disk work, so a rejection calls
        // onComplete(false) right away.
        if (!inputView.canAddFileAttachment()) {
            ToastUtils.showText("文件数量已达上限")
            onComplete(false)
            return
        }
        scope.launch {
            val item = withContext(Dispatchers.IO) {
                runCatching {
                    val dir = File(context.cacheDir, "long_paste_text").apply { mkdirs() }
                    // The UUID prefix keeps two pastes with the same fileName from overwriting
                    // each other's file, while the attachment still shows the plain fileName.
                    val file = File(dir, "${UUID.randomUUID()}_$fileName")
                    file.writeText(content)
                    // Inside runCatching, a null URI from !! or a failed write becomes a null
                    // item, which leads to onComplete(false).
                    val uri = TzFileProvider.getFileUriOrNull(context, "com.baidu.dumate.fileProvider", file)!!
                    FileAttachmentItem(
                        fileUri = uri,
                        fileName = fileName,
                        fileSize = file.length(),
                        pastedText = true
                    )
                }.getOrNull()
            }
            if (item == null) {
                onComplete(false)
                return@launch
            }
            // The item is shown first and then uploaded, and onComplete(true) does not wait for
            // the upload to finish.
            inputView.addFileAttachments(listOf(item))
            attachmentManager.uploadItem(item)
            onComplete(true)
        }
    }

    fun removeAttachment(attachmentId: String) {
        attachmentManager.cancelUpload(attachmentId)
    }

    fun addPickedFiles(uris: List<Uri>) {
        if (uris.isEmpty()) return
        // Extra picks beyond the free slots are dropped without notice: for example, 5 URIs with 2
        // free slots keep only the first 2.
        val bounded = uris.take(inputView.remainingFileSlots())
        if (bounded.isEmpty()) return
        scope.launch {
            val compressed = withContext(Dispatchers.IO) {
                // Compression runs before the size check, so the limit applies to the compressed
                // result.
                bounded.map { uri -> ImageCompressor.compressIfNeeded(context, uri) }
            }
            val items = mutableListOf<FileAttachmentItem>()
            compressed.forEach { uri ->
                val info = ContentUriReader.getFileInfo(context.contentResolver, uri)
                // Each oversize file shows its own toast and is skipped, while the other files are
                // still added.
                if (isAllowed() && ContentUriReader.isSizeExceeded(info.name, info.size)) {
                    ToastUtils.showText(ContentUriReader.getOversizeMessage(info.name))
                } else {
                    items += FileAttachmentItem(
                        fileUri = uri,
                        fileName = info.name,
                        fileSize = info.size
                    )
                }
            }
            if (items.isEmpty()) return@launch
            inputView.addFileAttachments(items)
            items.forEach { attachmentManager.uploadItem(it) }
        }
    }

    /**
     * Unlike picked files, dropped files are not capped here by the free slot count.
     */
    fun addDroppedFiles(uris: List<Uri>) {
        if (uris.isEmpty()) return
        scope.launch {
            val compressed = withContext(Dispatchers.IO) {
                uris.map { uri -> ImageCompressor.compressIfNeeded(context, uri) }
            }
            val allowedUris = mutableListOf<Uri>()
            compressed.forEach { uri ->
                val info = ContentUriReader.getFileInfo(context.contentResolver, uri)
                if (isAllowed() && ContentUriReader.isSizeExceeded(info.name, info.size)) {
                    ToastUtils.showText(ContentUriReader.getOversizeMessage(info.name))
                } else {
                    allowedUris += uri
                }
            }
            if (allowedUris.isEmpty()) return@launch
            val items = inputView.addImageUris(allowedUris)
            // The items uploaded are the ones addImageUris returns, not the URI list passed in.
            items.forEach { attachmentManager.uploadItem(it) }
        }
    }

    fun clearAttachments() {
        attachmentManager.cancelAll()
    }

    fun startUpload(item: com.baidu.dumate.widget.Attachment) {
        attachmentManager.startUpload(item)
    }

    /**
     * Uses the same rule as the uploader's shouldLimitSize.
     */
    fun isAllowed(): Boolean = !ChatSceneStore.isRemoteControl

    fun uploadAttachment(item: Attachment) {
        attachmentManager.uploadItem(item)
    }

    companion object {
        fun buildFileParts(
            context: Context,
            attachmentList: List<AttachmentItem>,
            fileAttachmentList: List<FileAttachmentItem>,
        ): List<SessionPromptAsyncRequest.FilePart> {
            // Only attachments in the SUCCESS state with an upload path become parts. The MIME
            // type comes from the content resolver, or falls back to video/mp4 or image/jpeg
            // depending on isVideo.
            val dataFiles = attachmentList
                .filter { it.state == AttachmentState.SUCCESS && it.upload.path != null }
                .map { item ->
                    val mime = context.contentResolver.getType(item.uri)
                        ?: if (item.isVideo) "video/mp4" else "image/jpeg"
                    SessionPromptAsyncRequest.FilePart(
                        url = "file://${item.upload.path!!}",
                        filename = item.fileName.ifBlank { null },
                        mime = mime,
                        preview = item.upload.preview,
                    )
                }
            val nonMediaFiles = fileAttachmentList
                .filter { it.state == AttachmentState.SUCCESS && it.upload.path != null }
                .map { item ->
                    SessionPromptAsyncRequest.FilePart(
                        url = "file://${item.upload.path!!}",
                        filename = item.fileName,
                        mime = FileNameFormatter.mimeTypeOf(item.fileName),
                        preview = item.upload.preview,
                    )
                }
            // Media parts come first, followed by the other files, each group in its list order.
            return dataFiles + nonMediaFiles
        }
    }
}
