/*
 * Runs one solve-mode submission as a suspend step: it composes the reviewed bitmap with the
 * chosen selections on the IO dispatcher, uploads the image at target with the activity's session
 * ID, then builds a SolvePhotoResult from the dimensions, boxes and uploaded file info and hands
 * it back before the activity finishes. Shared state lives on DumateCameraActivity and is reached
 * through its static accessors: the solve job, the upload job, the pending crop metadata and the
 * capture state holder. Both failure paths clear the two jobs and drop the uploading flag so the
 * review screen can be used again.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import com.baidu.dumate.activity.camera.CameraImageHelper
import com.baidu.dumate.activity.camera.CaptureState
import com.baidu.dumate.activity.camera.CropGeometry
import com.baidu.dumate.activity.camera.PhotoTraceLogger
import com.baidu.dumate.activity.camera.CameraUploader
import com.baidu.dumate.activity.camera.ScanState
import com.baidu.dumate.activity.camera.QuestionSelection
import com.baidu.dumate.activity.camera.SolvePhotoResult
import com.baidu.dumate.activity.camera.SolveSubMode
import com.baidu.dumate.activity.camera.toNormalizedBoxParcel
import com.baidu.dumate.activity.camera.toQuestionBox
import com.baidu.dumate.bos.BosUploader
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * 图解上传协程块：压缩图片 → 上传 BOS → setResult → 删临时文件 → finish。
 */
class SolveUploadTask(
    private val subMode: SolveSubMode,
    private val degrees: Int,
    private val target: Uri,
    private val activity: DumateCameraActivity,
    private val success: ScanState.SuccessState,
    private val reviewState: CaptureState.ReviewState,
    private val bitmap: Bitmap,
    private val effective: List<QuestionSelection>,
    private val areaWidthPx: Float,
    private val density: Float,
    private val composeStartAt: Long,
    private val cancelHandle: BosUploader.UploadTask,
) {
    /**
     * Composition, upload and result building run strictly in that order, and a failed composition
     * returns before any upload starts; the upload itself is called in the caller's coroutine
     * context, not explicitly on IO.
     */
    suspend fun run() {
        // The Result is produced on the IO dispatcher, and getOrElse below runs after switching
        // back to the caller's dispatcher.
        val composeResult = withContext(Dispatchers.IO) {
            runCatching {
                CameraImageHelper.composeResultBitmap(
                    bitmap = bitmap,
                    degrees = degrees,
                    options = effective,
                    areaWidthPx = areaWidthPx,
                    subMode = subMode,
                    density = density,
                )
            }.onSuccess {
                // Timing starts at composeStartAt, which the caller supplies; the success extra
                // comes from the result's own flag, so a result reporting false still goes on to
                // the upload.
                PhotoTraceLogger.reportWithDuration(
                    moduleName = "image_save",
                    startedAt = composeStartAt,
                    extras = mapOf("success" to it.success.toString(), "sub_mode" to it.subMode.name.lowercase()),
                )
            }.onFailure {
                // A thrown error is logged as success=false with no sub_mode extra, since there is
                // no result to read it from.
                PhotoTraceLogger.reportWithDuration(
                    moduleName = "image_save",
                    startedAt = composeStartAt,
                    extras = mapOf("success" to "false"),
                )
            }
        }.getOrElse { e ->
            PhotoTraceLogger.reportAnomaly("solve_upload_image_failed", "message=${e.message}")
            // Composition failure path: clear the solve job, reset the uploading flag, drop the
            // upload job, then show the save-failed toast.
            DumateCameraActivity.clearSolveJob(activity)
            // Only a ReviewState gets uploading=false; any other current state is written back
            // unchanged.
            DumateCameraActivity.stateHolder(activity).value =
                DumateCameraActivity.stateHolder(activity).value.let { value ->
                    (value as? CaptureState.ReviewState)?.copy(uploading = false) ?: value
                }
            DumateCameraActivity.setUploadJob(activity, null)
            ToastUtils.show("保存失败，请重试")
            return
        }

        // 单选模式下取第一个选框作为主选框。
        val plateContour = if (subMode == SolveSubMode.SINGLE) {
            // firstOrNull gives null when no box comes back from composition, and then cropRect
            // is null.
            composeResult.options.firstOrNull()
        } else {
            // Sub-modes other than SINGLE send no cropRect.
            null
        }

        // Records source versus upload dimensions and the box count, so a scale mismatch between
        // them can be traced.
        PhotoTraceLogger.logStage(
            stage = "solve_upload_image",
            detail = "subMode=${subMode} sourceW=${composeResult.sourceWidth}" +
                " sourceH=${composeResult.sourceHeight} uploadW=${composeResult.uploadWidth}" +
                " uploadH=${composeResult.uploadHeight} boxes=${composeResult.options.size}" +
                " degrees=$degrees",
        )

        // Logs only whether the session ID is empty, not the ID itself.
        PhotoTraceLogger.logStage(
            stage = "solve_upload_start",
            detail = "uri=${target} sessionIdEmpty=${DumateCameraActivity.getSessionId(activity).isEmpty()}",
        )
        // elapsedRealtime is monotonic, so both the upload report and the costMs log stay correct
        // even if the wall clock changes.
        val startedAt = SystemClock.elapsedRealtime()
        // onSuccess reports the upload duration first, and fold then routes the same Result to the
        // success or failure branch.
        runCatching {
            // The cancelHandle given at construction is passed through to the upload unchanged.
            CameraUploader.upload(
                context = activity,
                uri = target,
                sessionId = DumateCameraActivity.getSessionId(activity),
                cancelHandle = cancelHandle,
            )
        }.onSuccess {
            // This report is sent before the result is built, so it is recorded even if building
            // the result throws.
            PhotoTraceLogger.reportWithDuration(
                moduleName = "upload_image",
                startedAt = startedAt,
                extras = mapOf("result" to "success", "mode" to subMode.name.lowercase()),
            )
        }.fold(
            onSuccess = { fileInfo ->
                DumateCameraActivity.setUploadJob(activity, null)
                DumateCameraActivity.clearSolveJob(activity)
                PhotoTraceLogger.logStage(
                    stage = "solve_upload_success",
                    detail = "filePath=${fileInfo.filePath} objectKey=${fileInfo.objectKey}" +
                        " costMs=${SystemClock.elapsedRealtime() - startedAt}",
                )
                val result = SolvePhotoResult(
                    imageWidth = composeResult.uploadWidth,
                    imageHeight = composeResult.uploadHeight,
                    sourceWidth = composeResult.sourceWidth,
                    sourceHeight = composeResult.sourceHeight,
                    boxes = composeResult.options.map { it.toQuestionBox() },
                    normalizedBoxes = composeResult.options.map { option ->
                        CropGeometry.normalizeSelection(
                            selection = option,
                            imageWidth = composeResult.sourceWidth,
                            imageHeight = composeResult.sourceHeight,
                        ).toNormalizedBoxParcel()
                    },
                    cropRect = plateContour?.toQuestionBox(),
                    requestId = success.requestId,
                    filePath = fileInfo.filePath,
                    objectId = fileInfo.objectId,
                    objectKey = fileInfo.objectKey,
                    mediaType = fileInfo.mediaType,
                    filename = fileInfo.filename,
                    bosUrl = fileInfo.bosUrl,
                    fromGuide = false,
                    subMode = subMode,
                )
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        // setResult is called before finish() below, because Android delivers only
                        // a result set before the activity finishes; normalizedBoxes are computed
                        // against the source dimensions, while imageWidth/imageHeight carry the
                        // upload dimensions.
                        putExtra("extra_result_kind", "solve")
                        // putExtra needs SolvePhotoResult to be Parcelable or Serializable for
                        // this overload to resolve.
                        putExtra("extra_solve_result", result)
                    },
                )
                reviewState.photoFile.delete()
                DumateCameraActivity.setPendingCropMeta(activity, null)
                activity.finish()
            },
            onFailure = { e ->
                if (e is CancellationException) throw e
                PhotoTraceLogger.reportWithDuration(
                    moduleName = "upload_image",
                    startedAt = startedAt,
                    extras = mapOf("result" to "failed", "reason" to e.javaClass.simpleName),
                )
                if (e is OutOfMemoryError) {
                    // runCatching catches Throwable, so an OutOfMemoryError lands here and is also
                    // reported as an error, besides the anomaly report that follows.
                    PhotoTraceLogger.reportError("oom", "upload_image")
                }
                PhotoTraceLogger.reportAnomaly("solve_upload_failed", "message=${e.message}")
                DumateCameraActivity.clearSolveJob(activity)
                DumateCameraActivity.stateHolder(activity).value =
                    DumateCameraActivity.stateHolder(activity).value.let { value ->
                        (value as? CaptureState.ReviewState)?.copy(uploading = false) ?: value
                    }
                DumateCameraActivity.setUploadJob(activity, null)
                ToastUtils.show("文件上传失败，请检查网络后重试解析")
            },
        )
    }
}
