/*
 * Models the camera capture flow as a sealed set of states, so a `when` over CaptureState must
 * cover the start, in-progress, review and crop cases. ReviewState carries the taken photo file
 * with its rotation and mode settings, while CropState carries a preview bitmap with its upright
 * dimensions.
 */
package com.baidu.dumate.activity.camera

import android.graphics.Bitmap
import java.io.File

sealed interface CaptureState {
    data object CaptureStart : CaptureState {
        /**
         * This replaces the data object's default name with a shorter label, so logs print Capture
         * rather than CaptureStart.
         */
        override fun toString(): String = "Capture"
    }

    data object CapturingInProgress : CaptureState {
        override fun toString(): String = "Capturing"
    }

    data class ReviewState(
        val photoFile: File,
        val rotationDegrees: Int,
        val cameraMode: CameraMode = CameraMode.PHOTO,
        val solveSubMode: SolveSubMode = SolveSubMode.SINGLE,
        val segment: ScanState = ScanState.NoneState,
        val subModeSwitchable: Boolean = false,
        val uploading: Boolean = false,
    ) : CaptureState {
        /**
         * This prints every constructor property, like the generated toString would, but under the
         * shorter name Review.
         */
        override fun toString(): String =
            "Review(photoFile=$photoFile, rotationDegrees=$rotationDegrees, cameraMode=$cameraMode, " +
                "solveSubMode=$solveSubMode, segment=$segment, subModeSwitchable=$subModeSwitchable, " +
                "uploading=$uploading)"
    }

    data class CropState(
        val previewBitmap: Bitmap,
        val uprightWidth: Int,
        val uprightHeight: Int,
    ) : CaptureState {
        override fun toString(): String =
            "Crop(previewBitmap=$previewBitmap, uprightWidth=$uprightWidth, uprightHeight=$uprightHeight)"
    }
}
