/*
 * Loads files the user picked into the chat input as attachments. It checks on the IO dispatcher
 * that each Uri can be opened, builds attachment items from file info, shows them in the input
 * view, attaches each to the active delegate, then calls the after-attachment hook.
 */
package com.baidu.dumate.activity

import android.net.Uri
import com.baidu.dumate.conversation.util.ContentUriReader
import com.baidu.dumate.widget.FileAttachmentItem
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 处理选中的文件:在 IO 线程筛选可用的 Uri,再加入输入框附件并注册到当前 delegate
internal suspend fun DuMateChatActivity.onFilesPicked(uris: List<Uri>) {
    val validUris = withContext(Dispatchers.IO) {
        uris.mapNotNull { uri ->
            runCatching {
                // Opening the stream tests readability; a Uri whose open throws is dropped, while
                // a null stream still keeps the Uri.
                val inputStream = contentResolver.openInputStream(uri)
                inputStream?.close()
                uri
            }.getOrNull()
        }
    }

    // 构建 FileAttachmentItem
    val fileItems = validUris.mapNotNull { uri ->
        val info = ContentUriReader.getFileInfo(contentResolver, uri)
        // The size limit is enforced only while the drawer is open; an oversize file gets a toast
        // and is skipped.
        if (isDrawerOpen() && ContentUriReader.isSizeExceeded(info.name, info.size)) {
            ToastUtils.showShort(ContentUriReader.getOversizeMessage(info.name))
            null
        } else FileAttachmentItem(fileUri = uri, fileName = info.name, fileSize = info.size)
    }

    // If every Uri was filtered out, the input view, the delegate and the hook are left untouched.
    if (fileItems.isEmpty()) return

    // 批量加入展示区 + 注册到 delegate
    inputView.addFileAttachments(fileItems)
    fileItems.forEach { activeDelegate.attach(it) }

    onAttachmentsAdded()
}
