/*
 * Writes the text into a uniquely named cache file and returns it as a content-URI
 * FileAttachmentItem marked as pasted text.
 */
package com.baidu.dumate.activity

import android.net.Uri
import com.baidu.dumate.widget.FileAttachmentItem
import com.baidu.tzeditor.base.utils.TzFileProvider
import java.io.File
import java.util.UUID

/** 一次性写一个临时文本文件，返回 FileAttachmentItem；失败时返回 null。 */
class WriteTextFileJob(
    private val activity: DuMateChatActivity,
    private val fileName: String,
    private val content: String,
) {
    fun write(): FileAttachmentItem? {
        // runCatching turns any write error, or a null URI hitting the !!, into a null result.
        return runCatching {
            val dir = File(activity.cacheDir, "long_paste_text").apply { mkdirs() }
            // The UUID prefix keeps pastes that share a fileName apart, while the item keeps the
            // unprefixed name.
            val file = File(dir, "${UUID.randomUUID()}_$fileName")
            file.writeText(content, Charsets.UTF_8)
            val uri: Uri = TzFileProvider.getFileUriOrNull(activity, "com.baidu.dumate.fileProvider", file)!!
            val size = file.length()
            FileAttachmentItem(
                fileUri = uri,
                fileName = fileName,
                fileSize = size,
                pastedText = true
            )
        }.getOrNull()
    }
}
