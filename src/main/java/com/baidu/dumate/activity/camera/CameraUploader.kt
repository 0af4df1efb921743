/*
 * Turns a local image into server-side references for a solve session. uploadSolvePhoto first
 * composes the rotated, selection-marked bitmap and writes it to a target Uri on the IO
 * dispatcher. It then hands that Uri to upload, which stores it under a random key, exchanges the
 * resulting objectId for a filePath and presigns a URL. Each step depends on the previous one, and
 * a failed write or a missing filePath aborts with IOException instead of returning a partial
 * result.
 */
package com.baidu.dumate.activity.camera

import android.content.Context
import android.graphics.Bitmap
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

    /**
     * bosUrl is nullable here, so callers must handle a missing link even when the upload
     * succeeded.
     */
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
         * A random UUID key gives each call its own object. The extension is appended as given, so
         * "jpg" yields a key like "<uuid>.jpg".
         */
        val objectKey = "${UUID.randomUUID()}.$extension"
        /**
         * Progress is ignored. cancelHandle is passed through so the caller keeps a way to cancel
         * the transfer.
         */
        val upload: BosUploader.UploadResult = bosUploader.uploadFile(
            uri = uri,
            objectKey = objectKey,
            task = cancelHandle,
            progressListener = { _ -> },
        )
        /**
         * Built from the bucket and key the uploader reports, not the local objectKey. Bucket "b"
         * with key "k.jpg" gives "bos:/b/k.jpg", with a single slash after the colon.
         */
        val objectId = "bos:/${upload.bucket}/${upload.objectKey}"

        /**
         * A null from the exchange counts as failure, so presigning is never attempted without a
         * filePath.
         */
        val fileUploadResp = FileUploadRequest().uploadFile(objectId, sessionId)
            ?: throw IOException("FileUploadRequest 未返回 filePath: objectId=$objectId")

        val presigned = BosUploader.presignUrl(objectKey = upload.objectKey)
        /**
         * When filename is null, a default of the form "solve_<millis>.<extension>" is built from
         * the current time.
         */
        Uploaded(
            filePath = fileUploadResp,
            objectId = objectId,
            objectKey = upload.objectKey,
            mediaType = mediaType,
            filename = filename ?: "solve_${System.currentTimeMillis()}.$extension",
            bosUrl = presigned,
        )
    }

    /**
     * The solve upload: composes [bitmap] turned by [degrees] with [selections] (SINGLE crops to the
     * first box, FULL_PAGE marks them all), writes it to [target], uploads it and describes it.
     * [viewportScale] is screen pixels per image pixel of the review (0 when never reported).
     */
    suspend fun uploadSolvePhoto(
        context: Context,
        bitmap: Bitmap,
        degrees: Int,
        target: Uri,
        selections: List<QuestionSelection>,
        subMode: SolveSubMode,
        viewportScale: Float,
        density: Float,
        sessionId: String,
        cancelHandle: BosUploader.UploadTask?,
    ): SolvePhotoResult {
        val composed = withContext(Dispatchers.IO) {
            // At 90 or 270 degrees the sides swap, so a 3000x4000 bitmap gives a rotated width of
            // 4000. Multiplying by viewportScale gives the on-screen width, and an unreported
            // scale of 0 passes 0.
            val rotatedWidth = if (degrees % 180 == 0) bitmap.width else bitmap.height
            val result = CameraImageHelper.composeResultBitmap(
                bitmap, degrees, selections, rotatedWidth * viewportScale, subMode, density,
            )
            try {
                // Turning a failed write into IOException keeps upload from sending a missing or
                // stale file.
                if (!CameraImageHelper.compressBitmapToUri(context, result.bitmap, target)) {
                    throw IOException("写入上传图片失败: $target")
                }
            } finally {
                // Only a composed copy is recycled, since the caller's own bitmap may come back
                // unchanged. The finally block also cleans up when the write throws.
                if (result.bitmap != bitmap) result.bitmap.recycle()
            }
            // After this point only the size and option fields of result are read, not its
            // possibly recycled bitmap.
            result
        }
        // Uses upload's defaults, so the written file is described as JPEG with a "jpg" name.
        val uploaded = upload(context, target, sessionId, cancelHandle)
        return SolvePhotoResult(
            imageWidth = composed.uploadWidth,
            imageHeight = composed.uploadHeight,
            sourceWidth = composed.sourceWidth,
            sourceHeight = composed.sourceHeight,
            boxes = composed.options.map { it.toQuestionBox() },
            normalizedBoxes = composed.options.map {
                // Normalized against the source dimensions, not the upload dimensions.
                CropGeometry.normalizeSelection(it, composed.sourceWidth, composed.sourceHeight).toNormalizedBoxParcel()
            },
            cropRect = if (subMode == SolveSubMode.SINGLE) composed.options.firstOrNull()?.toQuestionBox() else null,
            requestId = null,
            filePath = uploaded.filePath,
            objectId = uploaded.objectId,
            objectKey = uploaded.objectKey,
            mediaType = uploaded.mediaType,
            filename = uploaded.filename,
            bosUrl = uploaded.bosUrl,
            subMode = subMode,
        )
    }
}
