/*
 * Builds the image to upload for a solve request and returns it as a Result. The input bitmap is
 * rotated by degrees, and each selection is rotated by the same degrees against the success
 * state's image size. In SINGLE mode the first rotated selection is cropped out, while FULL_PAGE
 * draws all selections onto the rotated image. The result is compressed into target and described
 * by a PreparedUpload; bitmaps created along the way are recycled, but the caller's input bitmap
 * is not.
 */
package com.baidu.dumate.activity

import android.graphics.Bitmap
import android.net.Uri
import com.baidu.dumate.activity.camera.CameraImageHelper
import com.baidu.dumate.activity.camera.CropGeometry
import com.baidu.dumate.activity.camera.CropUtils
import com.baidu.dumate.activity.camera.PhotoTraceLogger
import com.baidu.dumate.activity.camera.ScanState
import com.baidu.dumate.activity.camera.QuestionSelection
import com.baidu.dumate.activity.camera.SolveSubMode
import java.io.IOException

class ComposeResultCoroutine(
    private val bitmap: Bitmap,
    private val degrees: Int,
    private val effective: List<QuestionSelection>,
    private val areaWidthPx: Float,
    private val mode: SolveSubMode,
    private val density: Float,
    private val composeStartAt: Long,
    private val activity: DumateCameraActivity,
    private val target: Uri?,
    private val success: ScanState.SuccessState,
) {
    suspend operator fun invoke(): Result<DumateCameraActivity.PreparedUpload> {
        // Every exception, including the IOException for a missing selection or the one thrown at
        // target!! when target is null, becomes a failed Result instead of escaping.
        return runCatching {
            val rotatedBitmap = CameraImageHelper.rotateBitmapByDegrees(bitmap, degrees)
            val rotatedWidth = rotatedBitmap.width
            val rotatedHeight = rotatedBitmap.height
            val rotatedSelections = effective.map {
                CropGeometry.rotateSelection(
                    selection = it,
                    imageWidth = success.imageWidth,
                    imageHeight = success.imageHeight,
                    degrees = degrees,
                )
            }

            val croppedBitmap = run {
                // scale comes from the rotated width and areaWidthPx and sets the stroke and
                // handle sizes in FULL_PAGE mode.
                val scale = CropUtils.computeScale(rotatedWidth, areaWidthPx)
                try {
                    when (mode) {
                        SolveSubMode.SINGLE -> {
                            val selection =
                                rotatedSelections.firstOrNull()
                                    ?: throw IOException("单题模式无圈选框")
                            CropUtils.cropBitmap(rotatedBitmap, selection)
                        }

                        SolveSubMode.FULL_PAGE -> CropUtils.drawSelectionMask(
                            source = rotatedBitmap,
                            selections = rotatedSelections,
                            strokeWidthPx = CropUtils.computeStrokeWidth(density, scale),
                            handleSizePx = CropUtils.computeHandleSize(density, scale),
                        )
                    }
                } catch (e: Throwable) {
                    // Rotation can hand back the input bitmap itself, so only a separate rotated
                    // copy is recycled before the error is rethrown.
                    if (rotatedBitmap != bitmap) rotatedBitmap.recycle()
                    throw e
                }
            }
            PhotoTraceLogger.reportWithDuration(
                "upload_image_compose",
                composeStartAt,
                mapOf(
                    "result" to "success",
                    "mode" to mode.name.lowercase(),
                    "out_w" to croppedBitmap.width,
                    "out_h" to croppedBitmap.height,
                    "bitmap_bytes" to croppedBitmap.allocationByteCount,
                ),
            )
            PhotoTraceLogger.logReady("upload_image_ready", croppedBitmap.allocationByteCount)
            // The rotated copy is freed here unless the crop step returned it as its result, since
            // croppedBitmap still needs it for compression.
            if (rotatedBitmap != bitmap && rotatedBitmap != croppedBitmap) {
                rotatedBitmap.recycle()
            }
            try {
                CameraImageHelper.compressBitmapToUri(activity, croppedBitmap, target!!)
                // The source size is the rotated size and boxes are in rotated coordinates, so
                // both describe the image before cropping.
                DumateCameraActivity.PreparedUpload(
                    sourceWidth = rotatedWidth,
                    sourceHeight = rotatedHeight,
                    uploadWidth = croppedBitmap.width,
                    uploadHeight = croppedBitmap.height,
                    boxes = rotatedSelections,
                )
            } finally {
                // Recycles the output after compression whether that succeeded or threw, unless
                // the output is the caller's input bitmap.
                if (croppedBitmap != bitmap) croppedBitmap.recycle()
            }
        }
    }
}
