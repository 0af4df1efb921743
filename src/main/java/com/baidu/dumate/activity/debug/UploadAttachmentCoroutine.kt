/*
 * Uploads one attachment in the activity's lifecycle scope, then registers the uploaded object
 * with FileUploadRequest to get its file URL, pushing progress and state changes to inputView. A
 * parsing flag set after the upload step decides which failure state a thrown exception maps to. A
 * cancelled upload reports no failure state. The item's entries in attachmentUploads and
 * attachmentJobs are removed however the coroutine ends.
 */
package com.baidu.dumate.activity.debug

import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.bos.AttachmentUploader
import com.baidu.dumate.request.FileUploadRequest
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.AttachmentState
import kotlinx.coroutines.launch

fun NativeChatTestActivity.uploadAttachmentCoroutine(item: AttachmentItem, cancelHandle: AttachmentUploader.UploadCancelHandle) =
        lifecycleScope.launch {
            // Once the upload has returned, any later failure counts as a parse failure
            var parsing = false
            try {
                val contentResolver = this@uploadAttachmentCoroutine.contentResolver
                val fileName = "${item.id}.${item.displayName(contentResolver)}"
                val result = uploader.upload(
                    uri = item.uri,
                    fileName = fileName,
                    cancelHandle = cancelHandle,
                    onProgress = { progress ->
                        if (!isFinishing && !isDestroyed) {
                            // The update is posted to the UI thread rather than run on the
                            // callback's thread, and it is skipped once the activity is finishing
                            // or destroyed.
                            runOnUiThread {
                                inputView.updateProgress(item.id, progress)
                            }
                        }
                    }
                )

                parsing = true
                // For example, bucket "b" and key "k/x" give "bos:/b/k/x".
                val bosUrl = "bos:/${result.bucket()}/${result.objectKey()}"
                item.remoteInfo.setBosUrl(bosUrl)
                item.remoteInfo.setObjectKey(result.objectKey())
                inputView.updateAttachmentState(item.id, AttachmentState.PARSING, 100)

                val remoteInfo = item.remoteInfo
                // A null URL is turned into an exception so that it ends in the PARSE_FAILED
                // branch.
                val fileUrl = FileUploadRequest().uploadFile(bosUrl, result.token())
                    ?: throw Exception("FileUploadRequest returned null")
                remoteInfo.setRemoteUrl(fileUrl)
                inputView.updateAttachmentState(item.id, AttachmentState.SUCCESS)
            } catch (e: Exception) {
                if (!cancelHandle.isCancelled) {
                    val state = if (parsing) AttachmentState.PARSE_FAILED else AttachmentState.UPLOAD_FAILED
                    inputView.updateAttachmentState(item.id, state)
                }
            } finally {
                attachmentUploads.remove(item.id)
                attachmentJobs.remove(item.id)
            }
        }
