/*
 * Reports the capture page display for the given mode, tagged with the activity's current session
 * id and the mode name from cameraModeName.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.CameraMode
import com.baidu.ubc.UbcLogger

/** 上报拍摄页模式变化 UBC → [cameraModeName]。 */
internal class ReportModeChangedAction(private val activity: DumateCameraActivity) : (CameraMode) -> Unit {
    override fun invoke(mode: CameraMode) = UbcLogger.instance.reportTakePhotoPageDisplay(
        activity.currentSessionId(), cameraModeName(mode))
}
