/*
 * Zero-argument callback that forwards directly to the activity's prepareCapture with no extra
 * logic.
 */
package com.baidu.dumate.activity

/** 准备拍摄 → [DumateCameraActivity.prepareCapture]。 */
internal class PrepareCaptureAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() = activity.prepareCapture()
}
