/*
 * Uploads chat attachments and tracks each one by attachment id: an optional size check, then a
 * BOS upload that reports progress, then FileUploadRequest turns the bos path into a fileUrl.
 * Every stage change is pushed to the input view, which is looked up fresh each time. Two maps
 * keyed by attachment id hold the BOS cancel handle and the coroutine job; uploadItem fills them
 * and its finally block clears them. startUpload skips the BOS step for items that already have a
 * bosUrl.
 */
package com.baidu.dumate.conversation.util

import android.content.ContentResolver
import com.baidu.dumate.bos.BosUploader
import com.baidu.dumate.request.FileUploadRequest
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentState
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 附件上传器
 *
 * 工作流程：
 * 1. 大小校验：超过限制时标记 UPLOAD_FAILED 并提示
 * 2. 上传到 BOS，期间推送上传进度
 * 3. 上传完成后通过 FileUploadRequest 解析，成功标记 SUCCESS，失败标记 PARSE_FAILED
 */
class AttachmentUploader(
    private val contentResolver: ContentResolver,
    private val scope: CoroutineScope,
    private val getSessionId: () -> String?,
    private val getInputView: () -> DuMateInputView?,
    private val isActive: () -> Boolean,
    private val shouldLimitSize: () -> Boolean,
) {
    /**
     * Lazy, so the BosUploader is only built when the first upload needs it.
     */
    private val bosClient by lazy { BosUploader(contentResolver) }
    private val uploadJobs = mutableMapOf<String, Job>()
    private val cancelHandles = mutableMapOf<String, BosUploader.UploadTask>()

    /**
     * 取消指定附件的上传任务
     */
    fun cancelUpload(attachmentId: String) {
        // The BOS handle is cancelled before the job, so the catch blocks in uploadItem see
        // isCancelled and do not mark the attachment as failed.
        cancelHandles.remove(attachmentId)?.cancel()
        uploadJobs.remove(attachmentId)?.cancel()
    }

    /**
     * 取消所有上传任务
     */
    fun cancelAll() {
        cancelHandles.values.forEach { it.cancel() }
        cancelHandles.clear()
        uploadJobs.values.forEach { it.cancel() }
        uploadJobs.clear()
    }

    /**
     * 对已上传到 BOS 的附件仅调用 FileUploadRequest 解析
     */
    fun startUpload(item: Attachment) {
        // Items without a bosUrl return here with no coroutine launched and their state unchanged.
        val objectId = item.upload.bosUrl ?: return
        // A missing session id is sent as an empty string rather than aborting.
        val sessionId = getSessionId() ?: ""
        scope.launch {
            try {
                val upload = item.upload
                val request = FileUploadRequest()
                // A null result is turned into an exception so that it reaches the PARSE_FAILED
                // branch.
                val fileUrl = request.uploadFile(objectId, sessionId)
                    ?: throw Exception("FileUploadRequest returned null")
                upload.fileUrl = fileUrl
                getInputView()?.updateAttachmentStateById(item.id, AttachmentState.SUCCESS)
            } catch (e: Exception) {
                getInputView()?.updateAttachmentStateById(item.id, AttachmentState.PARSE_FAILED)
            }
        }
    }

    /**
     * 处理附件上传
     *
     * 流程：
     * 1. 校验文件是否过大
     * 2. 上传到 BOS 服务器
     * 3. FileUploadRequest 解析
     */
    fun uploadItem(item: Attachment) {
        // 超过最大尺寸，不执行上传
        if (shouldLimitSize() && ContentUriReader.isTooLarge(contentResolver, item)) {
            // The failed state is set synchronously; the toast runs on Main.immediate, which runs
            // at once if the caller is already on the main thread.
            getInputView()?.updateAttachmentStateById(item.id, AttachmentState.UPLOAD_FAILED)
            scope.launch(Dispatchers.Main.immediate) {
                val ext = item.getExtension(contentResolver)
                ToastUtils.show(ContentUriReader.getOversizeMessage(item.id + "." + ext))
            }
            return
        }

        // The handle is registered before the launch, so cancelUpload can reach it while the
        // upload is still starting.
        val task = BosUploader.UploadTask()
        cancelHandles[item.id] = task

        val job = scope.launch {
            try {
                // 上传到 BOS
                val result = try {
                    val ext = item.getExtension(contentResolver)
                    bosClient.uploadFile(
                        item.uri,
                        item.id + "." + ext,
                        task,
                        { percent ->
                            // 仅在附件仍处于活动状态时推送进度
                            if (isActive()) {
                                // Progress callbacks are moved to the main dispatcher before they
                                // touch the view.
                                scope.launch(Dispatchers.Main.immediate) {
                                    getInputView()?.updateUploadProgress(item.id, percent)
                                }
                            }
                        }
                    )
                } catch (e: Exception) {
                    // A failure caused by cancellation leaves the state untouched, and
                    // return@launch skips the parse step.
                    if (!task.isCancelled()) {
                        getInputView()?.updateAttachmentStateById(item.id, AttachmentState.UPLOAD_FAILED)
                    }
                    return@launch
                }

                try {
                    // For example, bucket "b" and objectKey "k/a.png" give "bos:/b/k/a.png".
                    val bosUrl = "bos:/${result.bucket}/${result.objectKey}"
                    item.upload.bosUrl = bosUrl
                    item.upload.objectKey = result.objectKey

                    // 上传完成，进入解析状态
                    getInputView()?.updateAttachmentStateById(item.id, AttachmentState.PARSING, 100)

                    // The session id is read only after the BOS upload finishes.
                    val sessionId = getSessionId() ?: ""
                    val upload = item.upload
                    val request = FileUploadRequest()
                    val fileUrl = request.uploadFile(bosUrl, sessionId)
                        ?: throw Exception("FileUploadRequest returned null")
                    upload.fileUrl = fileUrl

                    getInputView()?.updateAttachmentStateById(item.id, AttachmentState.SUCCESS)
                } catch (e: Exception) {
                    // This catches both network errors and the null-result exception, unless the
                    // task was cancelled.
                    if (!task.isCancelled()) {
                        getInputView()?.updateAttachmentStateById(item.id, AttachmentState.PARSE_FAILED)
                    }
                }
            } finally {
                // This runs on success, failure and cancellation alike, so both maps lose the
                // entry.
                cancelHandles.remove(item.id)
                uploadJobs.remove(item.id)
            }
        }
        uploadJobs[item.id] = job
    }
}
