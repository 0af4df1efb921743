/*
 * Saves the review's source photo to the gallery target and passes along the review state's
 * rotationDegrees; any Throwable comes back as a failed Result instead of being thrown.
 */
package com.baidu.dumate.activity

import android.net.Uri
import com.baidu.dumate.activity.camera.CameraImageHelper
import com.baidu.dumate.activity.camera.CaptureState
import java.io.File

class SaveCroppedImageCoroutine(
    private val activity: DumateCameraActivity,
    private val sourceFile: File,
    private val state: CaptureState.ReviewState,
    private val target: Uri,
) {
    suspend operator fun invoke(): Result<CameraImageHelper.SaveResult> {
        return runCatching {
            CameraImageHelper.saveWithGallery(activity, sourceFile, state.rotationDegrees, target)
        }
    }
}
