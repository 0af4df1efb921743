/*
 * Uploads a local audio file to BOS through BosUploader, presigns the resulting object key, and
 * returns the presigned URL, a bos:/bucket/key id and the measured upload time. upload stores its
 * task in currentUpload so that cancel, called from elsewhere, can stop it; currentUpload is
 * cleared once uploadFile returns.
 */
package com.baidu.dumate.voiceinput

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import com.baidu.dumate.bos.BosUploader
import java.io.File

/**
 * 把本地音频文件上传到 BOS，并返回 presigned URL。
 *
 * 约束：
 * - 上传全程复用 [BosUploader]，presign URL 复用 [BosUploader.presignUrl]。
 * - 返回的 [UploadResult.speechUrl] 为 presigned URL；[UploadResult.objectId] 为 `bos:/bucket/objectKey`。
 */
class AudioUploader(context: Context) {

    private val uploader = BosUploader(context.contentResolver)
    private var currentUpload: BosUploader.UploadTask? = null

    data class UploadResult(
        val speechUrl: String,
        val objectId: String,
        val uploadLatencyMs: Long,
    )

    fun cancel() {
        currentUpload?.cancel()
        currentUpload = null
    }

    suspend fun upload(file: File): UploadResult {
        val upload = BosUploader.UploadTask()
        currentUpload = upload
        // elapsedRealtime is monotonic, so wall-clock changes cannot skew the latency, which
        // covers only uploadFile and not presigning.
        val startedAt = SystemClock.elapsedRealtime()
        val result = uploader.uploadFile(
            uri = Uri.fromFile(file),
            objectKey = file.name,
            task = upload,
            progressListener = ProgressListener,
        )
        val uploadLatencyMs = SystemClock.elapsedRealtime() - startedAt
        currentUpload = null

        // A null presign result becomes an IllegalStateException through error.
        val speechUrl = BosUploader.presignUrl(result.objectKey)
            ?: error("generate presigned url failed for ${result.objectKey}")
        return UploadResult(
            speechUrl = speechUrl,
            objectId = "bos:/${result.bucket}/${result.objectKey}",
            uploadLatencyMs = uploadLatencyMs,
        )
    }

    /**
     * Progress updates are received and discarded.
     */
    private object ProgressListener : (Int) -> Unit {
        override fun invoke(progress: Int) = Unit
    }
}
