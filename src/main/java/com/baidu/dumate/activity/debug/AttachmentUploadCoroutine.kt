/*
 * Uploads one attachment and reports success or failure to the input view using the item's id.
 */
package com.baidu.dumate.activity.debug

import com.baidu.dumate.request.FileUploadRequest
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.AttachmentState

internal suspend fun NativeChatTestActivity.uploadAttachment(item: AttachmentItem, sessionId: String, objectId: String) {
    try {
        val remote = item.remoteInfo
        val req = FileUploadRequest()
        // A null result is thrown so that it ends up in the same failure branch as an upload
        // error.
        val resultFileId = req.upload(objectId, sessionId)
            ?: throw Exception("FileUploadRequest returned null")
        remote.updateFileId(resultFileId)
        // The file id is stored before the item is shown as SUCCESS; on failure the remote info is
        // left untouched.
        inputView.updateAttachmentState(item.id, AttachmentState.SUCCESS)
    } catch (e: Exception) {
        inputView.updateAttachmentState(item.id, AttachmentState.PARSE_FAILED)
    }
}
