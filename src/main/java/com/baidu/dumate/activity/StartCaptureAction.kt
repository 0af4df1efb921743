/*
 * Capture confirm action that reports the cut-picture confirm event, then starts capture on the
 * activity.
 */
package com.baidu.dumate.activity

import com.baidu.ubc.DumateUbcManager

class StartCaptureAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() {
        DumateUbcManager.reportCutPictureConfirm()
        DumateCameraActivity.startCapture(activity)
    }
}
