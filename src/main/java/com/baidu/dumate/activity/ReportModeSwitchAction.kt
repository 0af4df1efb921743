/*
 * Reports a tab switch between two capture modes, sending the current session id followed by the
 * from and to mode names converted by cameraModeName.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.CameraMode
import com.baidu.ubc.UbcLogger

/** 上报拍摄模式切换 UBC → [cameraModeName]。 */
internal class ReportModeSwitchAction(private val activity: DumateCameraActivity) : (CameraMode, CameraMode) -> Unit {
    override fun invoke(from: CameraMode, to: CameraMode) = UbcLogger.instance.reportTakePhotoPageTab(
        activity.currentSessionId(), cameraModeName(from), cameraModeName(to))
}
