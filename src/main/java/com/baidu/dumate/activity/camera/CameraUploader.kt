package com.baidu.dumate.activity.camera

import android.content.Context
import android.net.Uri
import com.baidu.dumate.bos.BosUploader
import com.baidu.dumate.request.FileUploadRequest
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 上传本地文件到 BOS，再用 objectId 换取 filePath，并生成 BOS 访问 URL。
 *
 * 流程：
 * 1. `BosUploader.upload(uri, objectName)` → 上传到 BOS，拿到 bucket + objectKey
 * 2. `FileUploadRequest.uploadFile("bos:/$bucket/$objectKey", sessionId)` → 换取 filePath
 * 3. `BosUploader.presignUrl(objectKey)` → 生成 BOS URL，作为 `bosUrl`
 */
object CameraUploader {

    data class Uploaded(
        val filePath: String,
        val objectId: String,
        val objectKey: String,
        val mediaType: String,
        val filename: String,
        val bosUrl: String?,
    )

    /**
     * 文件名 / 类型 / 扩展名通过 [filename] / [mediaType] / [extension] 控制；默认 JPEG。
     */
    suspend fun upload(
        context: Context,
        uri: Uri,
        sessionId: String,
        cancelHandle: BosUploader.UploadTask? = null,
        extension: String = "jpg",
        mediaType: String = "image/jpeg",
        filename: String? = null,
    ): Uploaded = withContext(Dispatchers.IO) {
        val bosUploader = BosUploader(context.contentResolver)
        /**
         * A random UUID gives each call a distinct object name. The extension only sets the key's
         * suffix.
         */
        val objectKey = "${UUID.randomUUID()}.$extension"
        val upload: BosUploader.UploadResult = bosUploader.upload(
            uri = uri,
            objectName = objectKey,
            cancel = cancelHandle,
            onProgress = { _ -> },
        )
        /**
         * This is built from the bucket and key that the upload returned, not from the local
         * objectKey, in the form bos:/bucket/key.
         */
        val objectId = "bos:/${upload.bucket}/${upload.objectKey}"

        /**
         * A null filePath aborts with IOException, so presigning is skipped when the exchange
         * fails.
         */
        val fileUploadResp = FileUploadRequest().uploadFile(objectId, sessionId)
            ?: throw IOException("FileUploadRequest 未返回 filePath: objectId=$objectId")

        val presigned = BosUploader.presignUrl(key = upload.objectKey)
        Uploaded(
            filePath = fileUploadResp,
            objectId = objectId,
            objectKey = upload.objectKey,
            mediaType = mediaType,
            filename = filename ?: "solve_${System.currentTimeMillis()}.$extension",
            bosUrl = presigned,
        )
    }
}
