/*
 * Stores each newly chosen camera mode in the activity's mode state, then opens the solve or photo
 * guide when entering that mode while its shown-flag is still false.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.CameraMode

/** 拍摄模式变化 → [DumateCameraActivity.cameraModeState]，解题/拍照引导联动。 */
internal class CameraModeChangeAction(private val activity: DumateCameraActivity) : (CameraMode) -> Unit {
    override fun invoke(newMode: CameraMode) {
        activity.cameraModeState.value = newMode
        if (newMode == CameraMode.SOLVE && !activity.solveGuideShownState.value) activity.openSolveGuide()
        if (newMode == CameraMode.PHOTO && !activity.photoGuideShownState.value) activity.openPhotoGuide()
    }
}
