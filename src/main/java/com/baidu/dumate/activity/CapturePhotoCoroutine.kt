/*
 * Turns a just-captured photo file into the review screen. The file is decoded off the main
 * thread, and the outcome is reported with its duration since decodeStartAt. The activity's
 * capture state then moves back to CaptureStart or on to ReviewState. In solve mode the bitmap
 * also goes to the activity's upload step, which is called only after the review state is set.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.CameraImageHelper
import com.baidu.dumate.activity.camera.CaptureState
import com.baidu.dumate.activity.camera.PhotoTraceLogger
import com.baidu.dumate.activity.camera.ScanState
import com.baidu.dumate.activity.camera.SolveSubMode
import com.baidu.tzeditor.base.utils.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CapturePhotoCoroutine(
    private val decodeStartAt: Long,
    private val solving: Boolean,
    private val file: File,
    private val activity: DumateCameraActivity,
) {
    suspend operator fun invoke() {
        val bitmap = withContext(Dispatchers.IO) {
            // runCatching catches any Throwable, including OutOfMemoryError, so every decode
            // failure ends as a null bitmap; only the OOM case gets an extra error report.
            runCatching {
                if (solving) CameraImageHelper.decodeScaledFile(file, 2048)
                else CameraImageHelper.decodeSampledFile(file, 2048)
            }.onFailure { throwable ->
                if (throwable is OutOfMemoryError) {
                    PhotoTraceLogger.reportError("oom", subtype = "decode_ocr")
                }
            }.getOrNull()
        }
        val solveMode = if (solving) "solve" else "photo"
        if (bitmap == null) {
            PhotoTraceLogger.reportWithDuration(
                "decode_ocr",
                decodeStartAt,
                mapOf("result" to "failed", "mode" to solveMode),
            )
            PhotoTraceLogger.reportError("decode_failed", "decode_ocr")
            // On failure the photo file is deleted and the preview cleared, so going back to
            // CaptureStart leaves nothing from this shot behind before the retry toast.
            file.delete()
            activity.setPreviewBitmap(null)
            activity.captureState.value = CaptureState.CaptureStart
            ToastUtils.showToast("拍照失败，请重试")
            return
        } else {
            PhotoTraceLogger.reportWithDuration(
                "decode_ocr",
                decodeStartAt,
                mapOf(
                    "result" to "success",
                    "out_w" to bitmap.width,
                    "out_h" to bitmap.height,
                    "bitmap_bytes" to bitmap.allocationByteCount,
                    "mode" to solveMode,
                ),
            )
            PhotoTraceLogger.logReady("review_ready", bitmap.allocationByteCount)
        }
        activity.resetProgress()
        activity.previewBitmapState.value = bitmap
        PhotoTraceLogger.logBitmap(
            "review_show",
            bitmap,
            "mode=${activity.cameraModeState.value} subMode=${activity.solveSubModeState.value}",
        )
        // Mode and sub-mode are read once, so the review state and the upload below see the same
        // values.
        val reviewMode = activity.cameraModeState.value
        val reviewSubMode = activity.solveSubModeState.value
        activity.captureState.value = CaptureState.ReviewState(
            photoFile = file,
            rotationDegrees = 0,
            cameraMode = reviewMode,
            solveSubMode = reviewSubMode,
            segment = if (solving) ScanState.LoadingState else ScanState.NoneState,
            subModeSwitchable = solving && reviewSubMode == SolveSubMode.SINGLE,
        )
        if (solving) {
            activity.startUpload(bitmap, reviewSubMode)
        }
    }
}
